package com.quabevik.appwidget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import app.widget.WidgetResultListener;

/**
 * Decodes the image at the returned URI into a bitmap and hands it to the callback's onCropped. A
 * plain result, or any failure while reading the image, is reported through onCancel instead.
 */
public class PickedImageHandler implements WidgetResultListener {
    public final ImageHelper.CropCallback callback;
    public final Context context;

    public PickedImageHandler(Context context, ImageHelper.CropCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onResult(int code, Intent data) {
        callback.onCancel();
    }

    @Override
    public void onRequestResult(int requestCode, int resultCode, Intent data) {
        try {
            final Uri uri = data.getData();
            // A result with no data URI calls neither onCropped nor onCancel.
            if (uri != null) {
                final Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
                File file = new File(uri.getPath());
                // The file is deleted only when its canonical path lies inside the app cache
                // directory; the trailing separator keeps a sibling directory whose name starts
                // with the cache name from matching.
                if (file.exists() && file.getCanonicalPath().startsWith(context.getCacheDir().getCanonicalPath() + File.separator))
                    file.delete();
                if (bitmap != null) {
                    callback.onCropped(bitmap);
                }
            }
        } catch (Throwable e) {
            // Any Throwable ends here as a cancel, including one from a null intent or an
            // unreadable URI.
            callback.onCancel();
        }
    }
}
