/*
 * Receives the cropped image for the index editor's add entry. onCropped stores the bitmap as the
 * index image of the captured clock data and invalidates the editor's widgetView. onCancel changes
 * nothing, and the width and height limits are 800.
 */
package com.quabevik.appwidget.view;

import android.graphics.Bitmap;

import com.quabevik.appwidget.ImageHelper;
import com.quabevik.appwidget.object.AbsObjectData;
import com.quabevik.appwidget.object.AnalogClockData;

public class IndexLoadCallback implements ImageHelper.CropCallback {
    public final EditorDetailIndexView indexView;
    public final AbsObjectData data;

    public IndexLoadCallback(EditorDetailIndexView indexView, AbsObjectData data) {
        this.indexView = indexView;
        this.data = data;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onCropped(Bitmap bitmap) {
        ((AnalogClockData) this.data).setIndex(bitmap);
        this.indexView.widgetView.invalidate();
    }

    @Override
    public int getMaxWidth() {
        return 800;
    }

    @Override
    public int getMaxHeight() {
        return 800;
    }
}
