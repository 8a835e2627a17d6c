/*
 * Static helpers for workspace editing. They copy one panel's background onto another, turn
 * drawables and the system wallpaper into bitmaps, and export a screen-sized image in the
 * background. currentWallpaperBitmap builds on toBitmap. exportWallpaper runs a ThumbnailSaveTask
 * on the RxJava io scheduler and delivers its Uri to the callback on the main thread.
 */
package com.quabevik.aqua.launcher.app.view.workspaceedit;

import android.annotation.SuppressLint;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;


import com.quabevik.aqua.launcher.model.Desktop;
import com.quabevik.aqua.launcher.model.Icon;
import com.quabevik.aqua.launcher.model.Panel;

import io.reactivex.internal.operators.single.SingleFromCallable;

import logging.ErrorLogger;
import app.workspaceedit.listeners.ThumbnailSaveTask;

public class WorkspaceEditUtils {
    
    /**
     * Receives the Uri the export task produced, called on the main thread.
     */
    public interface WallpaperExportCallback {
        void onExported(Uri resultPath);
    }

    /**
     * Returns false and leaves panel unchanged when the child at index has no background; the
     * child at that index must be a Panel for the cast.
     */
    public static boolean copyBackground(Desktop desktop, Panel panel, int index) {
        Panel clonePanel = (Panel) desktop.getChildAt(index);
        Icon background = clonePanel.getBackground();
        if (background == null) {
            return false;
        }

        panel.setBackground(background);
        return true;
    }

    /**
     * A null drawable gives null.
     */
    public static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        Bitmap wallpaperBitmap = null;
        // A BitmapDrawable gives back its own bitmap. Any other drawable is drawn into a new
        // ARGB_8888 bitmap at its intrinsic size, or 1 pixel in a dimension where it has none.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            wallpaperBitmap = bitmapDrawable.getBitmap();
        } else {
            // For example, a ColorDrawable reports -1 for both sizes, so it becomes a 1x1 bitmap
            // filled with its colour.
            wallpaperBitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()), Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(wallpaperBitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return wallpaperBitmap;
    }

    public static Bitmap currentWallpaperBitmap(Context context) {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        Bitmap wallpaperBitmap = toBitmap(wallpaperManager.getDrawable());
        // A recycled bitmap cannot be drawn, so the manager's loaded copy is forgotten and
        // getDrawable loads the wallpaper again.
        if (wallpaperBitmap != null && wallpaperBitmap.isRecycled()) {
            wallpaperManager.forgetLoadedWallpaper();
            wallpaperBitmap = toBitmap(wallpaperManager.getDrawable());
        }
        // The manager's loaded wallpaper is forgotten before returning on every path.
        wallpaperManager.forgetLoadedWallpaper();

        return wallpaperBitmap;
    }

    @SuppressLint("CheckResult")
    public static void exportWallpaper(Context context, WallpaperExportCallback wallpaperChangeCallback) {
        Resources resources = context.getResources();

        // The export uses the display's current pixel size, and widthPixels and heightPixels swap
        // when the orientation turns.
        final int width = resources.getDisplayMetrics().widthPixels;
        final int height = resources.getDisplayMetrics().heightPixels;
        ThumbnailSaveTask task = new ThumbnailSaveTask(context, width, height);

        // The result goes to the callback and a failure to the error log. The returned
        // subscription is not kept, which is why CheckResult is suppressed.
        new io.reactivex.internal.operators.single.SingleFromCallable<>(task)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(wallpaperChangeCallback::onExported, ErrorLogger::log);
    }
}
