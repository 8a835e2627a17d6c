/*
 * Callback that receives the FloatingListThemeItem whose icon has changed.
 */
package com.quabevik.aqua.launcher.app.floatinglauncher.theme;

public interface FloatingItemChangeCallback {
    public void onIconChanged(FloatingListThemeItem item);
}
