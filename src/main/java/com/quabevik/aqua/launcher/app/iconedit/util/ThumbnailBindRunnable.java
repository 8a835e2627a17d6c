/*
 * Runs as the completion action of a thumbnail load that ended with no bitmap. It passes null to
 * ThumbnailLoader.onBitmapLoaded, which shows the error icon if the view still expects that image
 * and removes the pending entry.
 */
package com.quabevik.aqua.launcher.app.iconedit.util;

import android.widget.ImageView;

import com.quabevik.aqua.launcher.model.ImageData;

public final class ThumbnailBindRunnable implements io.reactivex.functions.Action {

    public final ThumbnailLoader loader;
    public final ImageData imageData;
    public final ImageView imageView;

    @Override
    public final void run() {
        loader.onBitmapLoaded(imageData, imageView, null);
    }

    public ThumbnailBindRunnable(ThumbnailLoader thumbnailLoader, ImageData imageData, ImageView imageView) {
        this.loader = thumbnailLoader;
        this.imageData = imageData;
        this.imageView = imageView;
    }
}
