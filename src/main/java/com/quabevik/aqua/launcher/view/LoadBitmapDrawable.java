/*
 * Displays an installed package's icon: the drawable is keyed by a URI with scheme package-icon
 * and the package name as its path, and shows a placeholder background until the load finishes. It
 * keeps the loaded bitmap and passes it, with the package name, to an optional listener.
 */
package com.quabevik.aqua.launcher.view;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.quabevik.aqua.launcher.app.iconloader.IconLoaderBase;
import android.net.Uri;
import com.quabevik.aqua.launcher.libcore.R;

public class LoadBitmapDrawable extends ResizableIconDrawable {
    private Bitmap bitmap;
    private Handler handler = new Handler();
    private OnLoadBitmapCompleteListener onLoadCompleteListener;
    private String packageName;

    protected interface OnLoadBitmapCompleteListener {
        void onLoadBitmapComplete(String packageName, Bitmap bitmap);
    }

    public LoadBitmapDrawable(String packageName,OnLoadBitmapCompleteListener onLoadCompleteListener) {
        super(new Uri.Builder().scheme("package-icon").appendPath(packageName).build().toString(), true);
        this.packageName = packageName;
        this.onLoadCompleteListener = onLoadCompleteListener;
        setDrawable(R.drawable.app_icon_bg_94x94);
        refresh(true);
    }

    @Override
    protected void onImageLoadCompleteListener(IconLoaderBase.BitmapResult result, Throwable errorCause, boolean tryAgainWhenOutOfMemory) {
        // On success the bitmap is stored before the listener runs, so getBitmap already returns
        // it inside the callback. On failure the previous bitmap is kept while
        // tryAgainWhenOutOfMemory is true and cleared otherwise.
        if (errorCause == null && result != null) {
            bitmap = result.bitmap;

            if (onLoadCompleteListener != null)
                onLoadCompleteListener.onLoadBitmapComplete(getPackageName(), bitmap);
        } else if (!tryAgainWhenOutOfMemory) {
            bitmap = null;
        }
        // The superclass handling runs last, after the bitmap field is settled.
        super.onImageLoadCompleteListener(result, errorCause, tryAgainWhenOutOfMemory);
    }


    @Override
    protected void setDrawable(Drawable d) {
        // Clearing here keeps getBitmap from returning a bitmap that no longer matches the
        // drawable being shown.
        bitmap = null;
        super.setDrawable(d);
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public String getPackageName() {
        return this.packageName;
    }

    @Override
    protected int getErrorDrawableResId() {
        return R.drawable.app_icon_bg_94x94;
    }

    @Override
    protected void onErrorOccurred(Throwable errorCause) {
        // Errors are passed to the icon manager's HTTP error handler together with this drawable.
        getIconManager().httpErrorHandler.handleError(errorCause, this);
    }

    @Override
    protected Throwable handleNoResult(Throwable errorCause) {
        return errorCause;
    }
}
