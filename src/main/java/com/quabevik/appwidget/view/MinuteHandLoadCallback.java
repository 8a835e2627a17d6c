/*
 * Receives the cropped image for the minute hand editor's add entry. onCropped sets it as the
 * minute hand of the captured clock data and invalidates the editor's widgetView. onCancel keeps
 * the old hand, and both size limits are 800.
 */
package com.quabevik.appwidget.view;

import android.graphics.Bitmap;

import com.quabevik.appwidget.ImageHelper;
import com.quabevik.appwidget.object.AbsObjectData;
import com.quabevik.appwidget.object.AnalogClockData;

public class MinuteHandLoadCallback implements ImageHelper.CropCallback {
    public final EditorDetailMinuteHandView minuteView;
    public final AbsObjectData data;

    public MinuteHandLoadCallback(EditorDetailMinuteHandView minuteView, AbsObjectData data) {
        this.minuteView = minuteView;
        this.data = data;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onCropped(Bitmap bitmap) {
        ((AnalogClockData) this.data).setMinuteHand(bitmap);
        this.minuteView.widgetView.invalidate();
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
