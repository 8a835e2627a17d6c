/*
 * Handles taps on list rows for several editor panels, with kind choosing the panel. Kinds 0 and 1
 * set the hour hand or minute hand image of the focused AnalogClockData. They either decode a
 * bundled resource at once or request a user image, which HourHandLoadCallback or
 * MinuteHandLoadCallback later applies. Kind 2 sets the fill bitmap of a focused FillStyle. Any
 * other kind drives a ListDialog: it toggles the row check, notifies the dialog's listener and may
 * dismiss the dialog. In the editor kinds, each path returns without change when the row tag is of
 * another type, the widget data is null or the focused object has the wrong type.
 */
package com.quabevik.appwidget.view;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.AdapterView;

import com.quabevik.appwidget.ImageHelper;
import com.quabevik.appwidget.object.AbsObjectData;
import com.quabevik.appwidget.object.AnalogClockData;
import com.quabevik.appwidget.object.WidgetData;

import app.dialog.ListDialog;
import widget.style.FillStyle;

public final class HandItemClickListener implements AdapterView.OnItemClickListener {
    public final int kind;
    /**
     * Its runtime type depends on kind: the hour, minute or style editor view for 0 to 2, and a
     * ListDialog otherwise.
     */
    public final Object target;

    public HandItemClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int i, long id) {
        switch (this.kind) {
            case 0:
                EditorDetailHourHandView editorDetailHourHandView = (EditorDetailHourHandView) this.target;
                // Editor rows carry their enum item as the view tag; a row with any other tag is
                // ignored.
                Object tag = view.getTag();
                if (tag instanceof EditorDetailHourHandView.HOUR_HAND_ITEM) {
                    EditorDetailHourHandView.HOUR_HAND_ITEM hour_hand_item = (EditorDetailHourHandView.HOUR_HAND_ITEM) tag;
                    // HAND_REMOVE is swapped for HAND_REMOVE_REAL, so the decode below uses the
                    // imageResId of HAND_REMOVE_REAL.
                    if (hour_hand_item == EditorDetailHourHandView.HOUR_HAND_ITEM.HAND_REMOVE) {
                        hour_hand_item = EditorDetailHourHandView.HOUR_HAND_ITEM.HAND_REMOVE_REAL;
                    }
                    WidgetData widgetData = editorDetailHourHandView.widgetData;
                    if (widgetData != null) {
                        AbsObjectData focusData = widgetData.getFocusData();
                        if (focusData instanceof AnalogClockData) {
                            // For HAND_ADD nothing is set now; the image arrives later through
                            // HourHandLoadCallback.onCropped, which also invalidates the host.
                            if (EditorDetailHourHandView.HOUR_HAND_ITEM.HAND_ADD.equals(hour_hand_item)) {
                                editorDetailHourHandView.requestCallback.requestImage(new HourHandLoadCallback(editorDetailHourHandView, focusData));
                                return;
                            } else {
                                ((AnalogClockData) focusData).setHourHand(ImageHelper.decodeResourceUnscaled(editorDetailHourHandView.getContext(), hour_hand_item.imageResId));
                                // The host is invalidated so the clock preview picks up the new
                                // hand.
                                editorDetailHourHandView.host.invalidate();
                                return;
                            }
                        }
                        return;
                    }
                    return;
                }
                return;
            case 1:
                EditorDetailMinuteHandView editorDetailMinuteHandView = (EditorDetailMinuteHandView) this.target;
                Object tag2 = view.getTag();
                if (tag2 instanceof EditorDetailMinuteHandView.MINUTE_HAND_ITEM) {
                    EditorDetailMinuteHandView.MINUTE_HAND_ITEM minute_hand_item = (EditorDetailMinuteHandView.MINUTE_HAND_ITEM) tag2;
                    if (minute_hand_item == EditorDetailMinuteHandView.MINUTE_HAND_ITEM.HAND_REMOVE) {
                        minute_hand_item = EditorDetailMinuteHandView.MINUTE_HAND_ITEM.HAND_REMOVE_REAL;
                    }
                    WidgetData widgetData2 = editorDetailMinuteHandView.widgetData;
                    if (widgetData2 != null) {
                        AbsObjectData focusData2 = widgetData2.getFocusData();
                        if (focusData2 instanceof AnalogClockData) {
                            // The minute path mirrors the hour path but requests through
                            // externalRequestCallback and redraws widgetView rather than host.
                            if (EditorDetailMinuteHandView.MINUTE_HAND_ITEM.HAND_ADD.equals(minute_hand_item)) {
                                editorDetailMinuteHandView.externalRequestCallback.requestImage(new MinuteHandLoadCallback(editorDetailMinuteHandView, focusData2));
                                return;
                            } else {
                                ((AnalogClockData) focusData2).setMinuteHand(ImageHelper.decodeResourceUnscaled(editorDetailMinuteHandView.getContext(), minute_hand_item.imageResId));
                                editorDetailMinuteHandView.widgetView.invalidate();
                                return;
                            }
                        }
                        return;
                    }
                    return;
                }
                return;
            case 2:
                EditorDetailStyleView editorDetailStyleView = (EditorDetailStyleView) this.target;
                Object tag3 = view.getTag();
                // Style rows have no add or remove entries, so every matching tag decodes its
                // image directly.
                if (tag3 instanceof EditorDetailStyleView.SHAPE_STYLE_ITEM) {
                    EditorDetailStyleView.SHAPE_STYLE_ITEM shape_style_item = (EditorDetailStyleView.SHAPE_STYLE_ITEM) tag3;
                    WidgetData widgetData3 = editorDetailStyleView.widgetData;
                    if (widgetData3 != null) {
                        AbsObjectData focusData3 = widgetData3.getFocusData();
                        if (focusData3 instanceof FillStyle) {
                            ((FillStyle) focusData3).setBitmap(BitmapFactory.decodeResource(editorDetailStyleView.getResources(), shape_style_item.imageResId));
                            // Only the preview view is invalidated for style changes.
                            editorDetailStyleView.previewView.invalidate();
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            default:
                ListDialog listDialog = (ListDialog) this.target;
                // The check state is flipped before the listener runs, so the listener sees the
                // new value. INVISIBLE keeps the mark's space so the row
                // does not shift.
                if (listDialog.showChecks) {
                    // In this branch the row tag is a ViewHolder, not an enum item as in the
                    // editor branches.
                    ListDialog.ViewHolder viewHolder = (ListDialog.ViewHolder) view.getTag();
                    ListDialog.ListItem listItem = (ListDialog.ListItem) adapterView.getItemAtPosition(i);
                    boolean checked = !listItem.checked;
                    listItem.checked = checked;
                    viewHolder.check.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
                }
                // The listener is called whether or not checks are shown, with both the position
                // and the item.
                ListDialog.ListItem listItem2 = (ListDialog.ListItem) adapterView.getItemAtPosition(i);
                ListDialog.ItemClickListener itemClickListener = listDialog.itemClickListener;
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(i, listItem2);
                }
                // Dismissal happens after the listener returns, so the listener runs while the
                // dialog is still open.
                if (listDialog.autoDismiss) {
                    listDialog.dismiss();
                    return;
                }
                return;
        }
    }
}
