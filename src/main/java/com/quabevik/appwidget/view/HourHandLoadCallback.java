/*
 * Receives the cropped image for the hour hand editor's add entry. onCropped stores the bitmap as
 * the hour hand of the clock data captured at request time and invalidates the editor host.
 * onCancel leaves it unchanged, and both size limits are 800.
 */
package com.quabevik.appwidget.view;

import android.graphics.Bitmap;

import com.quabevik.appwidget.ImageHelper;
import com.quabevik.appwidget.object.AbsObjectData;
import com.quabevik.appwidget.object.AnalogClockData;

public class HourHandLoadCallback implements ImageHelper.CropCallback {
    public final EditorDetailHourHandView hourView;
    public final AbsObjectData data;

    public HourHandLoadCallback(EditorDetailHourHandView hourView, AbsObjectData data) {
        this.hourView = hourView;
        this.data = data;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onCropped(Bitmap bitmap) {
        ((AnalogClockData) this.data).setHourHand(bitmap);
        this.hourView.host.invalidate();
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
