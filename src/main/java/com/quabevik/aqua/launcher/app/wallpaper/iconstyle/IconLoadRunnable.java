/*
 * Defers a FrameIconPreview call: kind 0 runs loadIcons and any other kind runs loadNextPage, so
 * one class serves both callbacks.
 */
package com.quabevik.aqua.launcher.app.wallpaper.iconstyle;

public final class IconLoadRunnable implements Runnable {
    public final int kind;
    public final FrameIconPreview preview;

    public IconLoadRunnable(FrameIconPreview frameIconPreview, int kind) {
        this.kind = kind;
        this.preview = frameIconPreview;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                this.preview.loadIcons();
                return;
            default:
                this.preview.loadNextPage();
                return;
        }
    }
}
