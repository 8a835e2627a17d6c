package com.quabevik.aqua.launcher.app.view;

import android.graphics.drawable.Drawable;

/**
 * Offsets default to 0; title and icon stay null until assigned.
 */
public class PopupEntry {
    public String title;
    public Drawable icon;
    public int offsetX = 0;
    public int offsetY = 0;

    public PopupEntry(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }
}
