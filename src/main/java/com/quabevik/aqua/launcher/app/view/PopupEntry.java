package com.quabevik.aqua.launcher.app.view;

import android.graphics.drawable.Drawable;

/**
 * Resource ids default to 0; title and icon stay null until assigned.
 */
public class PopupEntry {
    public String title;
    public Drawable icon;
    public int iconResId = 0;
    public int titleResId = 0;

    public PopupEntry(int iconResId, int titleResId) {
        this.iconResId = iconResId;
        this.titleResId = titleResId;
    }
}
