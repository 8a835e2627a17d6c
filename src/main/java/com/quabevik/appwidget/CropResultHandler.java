/*
 * Connects a picker result to an image crop. A request result starts a crop of imageUri and passes
 * the outcome on to the wrapped callback, while a plain result is reported as a cancel. Each
 * cancel or crop outcome also deletes the temporary file behind imageUri.
 */
package com.quabevik.appwidget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;

import app.widget.WidgetPicker;
import app.widget.WidgetResultListener;

public class CropResultHandler implements WidgetResultListener {
    public final WidgetPicker source;
    public final Uri imageUri;
    public final ImageHelper.CropCallback callback;
    public final Context context;

    public CropResultHandler(Context context, WidgetPicker source, Uri imageUri, ImageHelper.CropCallback callback) {
        this.context = context;
        this.source = source;
        this.imageUri = imageUri;
        this.callback = callback;
    }

    @Override
    public void onResult(int code, Intent intent) {
        // The callback runs before the delete, so the temporary file still exists while the
        // callback runs.
        callback.onCancel();
        deleteTempFile();
    }

    @Override
    public void onRequestResult(int requestCode, int resultCode, Intent data) {
        // Forward crop results to the callback and clean up the temporary image afterwards
        ImageHelper.startImageCrop(context, source, imageUri, new ImageHelper.CropCallback() {
            @Override
            public void onCancel() {
                callback.onCancel();
                deleteTempFile();
            }

            @Override
            public void onCropped(Bitmap bitmap) {
                // The cropped bitmap is delivered first, and the source file is removed only after
                // the callback returns.
                callback.onCropped(bitmap);
                deleteTempFile();
            }

            @Override
            public int getMaxHeight() {
                // The crop takes its size limits from the wrapped callback, so both bounds come
                // from the caller.
                return callback.getMaxHeight();
            }

            @Override
            public int getMaxWidth() {
                return callback.getMaxWidth();
            }

        }, false, false);
    }

    public void deleteTempFile() {
        // The path part of imageUri is used as a local file path, and a file that is already gone
        // is left alone.
        File file = new File(imageUri.getPath());
        if (file.exists())
            file.delete();
    }
}
