/*
 * Immutable holder that pairs a drawable with a mirror flag; the one-argument constructor leaves
 * the flag false.
 */
package com.quabevik.aqua.launcher.app.floatinglauncher;

import android.graphics.drawable.Drawable;

public class FloatingDrawableModel {
    private final Drawable drawable;
    private final boolean mirror;

    public FloatingDrawableModel(Drawable drawable) {
        this(drawable, false);
    }

    public FloatingDrawableModel(Drawable drawable, boolean mirror) {
        this.drawable = drawable;
        this.mirror = mirror;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public boolean isMirror() {
        return mirror;
    }
}
