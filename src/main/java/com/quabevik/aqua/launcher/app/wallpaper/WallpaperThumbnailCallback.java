/*
 * Receives the bitmap from the detail screen's ImageDownloadTask and passes it to
 * WallpaperDetailFragment.applyBitmap for the target image view, asking for a fade-in. A null
 * bitmap shows the error drawable, and the fade is dropped when a cached thumbnail is already
 * shown.
 */
package com.quabevik.aqua.launcher.app.wallpaper;

import android.graphics.Bitmap;
import android.widget.ImageView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class WallpaperThumbnailCallback implements Function1 {
    public final WallpaperDetailFragment owner;

    public final ImageView target;

    public WallpaperThumbnailCallback(WallpaperDetailFragment fragment, ImageView imageView) {
        this.owner = fragment;
        this.target = imageView;
    }

    @Override
    public final Object invoke(Object obj) {
        WallpaperDetailFragment wallpaperDetailFragment = this.owner;
        ImageView imageView = this.target;
        Bitmap bitmap = (Bitmap) obj;
        // Always requests a fade-in; applyBitmap overrides it when the view already has a
        // drawable.
        wallpaperDetailFragment.applyBitmap(bitmap, imageView, true);
        return Unit.INSTANCE;
    }
}
