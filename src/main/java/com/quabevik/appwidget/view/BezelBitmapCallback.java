/*
 * Receives the result of an image crop request and installs the cropped bitmap as the bezel of the
 * analog clock being edited, then redraws the editor canvas; cancelling leaves the bezel
 * unchanged.
 */
package com.quabevik.appwidget.view;

import android.graphics.Bitmap;

import com.quabevik.appwidget.ImageHelper;
import com.quabevik.appwidget.object.AbsObjectData;
import com.quabevik.appwidget.object.AnalogClockData;

public class BezelBitmapCallback implements ImageHelper.CropCallback {
    public final AbsObjectData data;
    public final EditorDetailBezelView view;

    public BezelBitmapCallback(EditorDetailBezelView editorDetailBezelView, AbsObjectData absObjectData) {
        this.view = editorDetailBezelView;
        this.data = absObjectData;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onCropped(Bitmap bitmap) {
        // The data must be an AnalogClockData; any other type fails this cast.
        AnalogClockData analogClockData = (AnalogClockData) this.data;
        analogClockData.setBezel(bitmap);
        this.view.widgetCanvas.invalidate();
    }

    @Override
    public int getMaxHeight() {
        return 800;
    }

    @Override
    public int getMaxWidth() {
        return 800;
    }
}
