/*
 * Handles taps in a list: with kind 0 it applies the tapped bezel choice to the focused analog
 * clock of the bezel editor, and with any other kind it only closes an action bar's menu popup.
 * For kind 0 the choice comes from the tapped view's tag. The add choice starts an image request
 * whose crop result arrives through BezelBitmapCallback, while every other choice decodes a
 * bundled image and sets it directly.
 */
package com.quabevik.appwidget.view;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.quabevik.appwidget.ImageHelper;
import com.quabevik.appwidget.object.AbsObjectData;
import com.quabevik.appwidget.object.AnalogClockData;
import com.quabevik.appwidget.object.WidgetData;
import com.quabevik.aqua.launcher.app.view.ActionBarView2;

import java.util.Objects;

public final class BezelItemClickListener implements AdapterView.OnItemClickListener {
    public final int kind;
    public final Object target;

    public BezelItemClickListener(ViewGroup target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        switch (this.kind) {
            case 0: {
                EditorDetailBezelView editorDetailBezelView = (EditorDetailBezelView) this.target;
                Objects.requireNonNull(editorDetailBezelView);
                Object object = view.getTag();
                // A tapped view without a bezel item tag is ignored.
                if (object instanceof EditorDetailBezelView.BEZEL_ITEM) {
                    EditorDetailBezelView.BEZEL_ITEM bezelItem = (EditorDetailBezelView.BEZEL_ITEM) object;
                    // BEZEL_REMOVE is mapped to BEZEL_REMOVE_REAL before use, so the image
                    // resource of BEZEL_REMOVE_REAL is what gets decoded below.
                    if (bezelItem == EditorDetailBezelView.BEZEL_ITEM.BEZEL_REMOVE) {
                        bezelItem = EditorDetailBezelView.BEZEL_ITEM.BEZEL_REMOVE_REAL;
                    }
                    WidgetData widgetData = editorDetailBezelView.widgetData;
                    if (widgetData != null) {
                        AbsObjectData focusData = widgetData.getFocusData();
                        // Nothing happens when no widget data is set or when the focused object is
                        // not an analog clock.
                        if (focusData instanceof AnalogClockData) {
                            if (EditorDetailBezelView.BEZEL_ITEM.BEZEL_ADD.equals(bezelItem)) {
                                BezelBitmapCallback croppedCallback = new BezelBitmapCallback(editorDetailBezelView, focusData);
                                editorDetailBezelView.externalRequestCallback.requestImage(croppedCallback);
                            } else {
                                Bitmap decodeResourceUnscaled = ImageHelper.decodeResourceUnscaled(editorDetailBezelView.getContext(), bezelItem.imageResId);
                                ((AnalogClockData) focusData).setBezel(decodeResourceUnscaled);
                                editorDetailBezelView.widgetCanvas.invalidate();
                            }
                        }
                    }
                }
                break;
            }
            // Every kind other than 0 treats the target as an ActionBarView2.
            default: {
                ((ActionBarView2) this.target).menuPopup.dismiss();
                break;
            }
        }
    }
}
