/*
 * Handles list row taps with kind choosing the behavior. Kind 0 sets the index image of the
 * focused AnalogClockData, either from a bundled resource or through a crop request answered by
 * IndexLoadCallback. Kind 1 forwards the tap to the SettingsItem stored as the row's tag, with the
 * activity's list view. Any other kind handles a ListDialog from the launcher view package: it
 * toggles the check when the dialog is checkable, notifies its listener and dismisses it when
 * dismissible.
 */
package com.quabevik.appwidget.view;

import android.view.View;
import android.widget.AdapterView;

import com.quabevik.appwidget.ImageHelper;
import com.quabevik.appwidget.object.AbsObjectData;
import com.quabevik.appwidget.object.AnalogClockData;
import com.quabevik.appwidget.object.WidgetData;
import com.quabevik.aqua.launcher.app.settings.SettingsListActivity;
import com.quabevik.aqua.launcher.app.settings.SettingsListActivityBase;
import com.quabevik.aqua.launcher.view.ListDialog;

import app.settings.row.SettingsItem;

public final class SettingsItemClickListener implements AdapterView.OnItemClickListener {
    public final int kind;
    /**
     * Its runtime type depends on kind: an EditorDetailIndexView for 0, a SettingsListActivity for
     * 1, and a ListDialog otherwise.
     */
    public final Object target;

    public SettingsItemClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int i, long id) {
        switch (this.kind) {
            case 0:
                EditorDetailIndexView editorDetailIndexView = (EditorDetailIndexView) this.target;
                Object tag = view.getTag();
                // Rows whose tag is not an INDEX_ITEM are ignored.
                if (tag instanceof EditorDetailIndexView.INDEX_ITEM) {
                    EditorDetailIndexView.INDEX_ITEM index_item = (EditorDetailIndexView.INDEX_ITEM) tag;
                    // INDEX_REMOVE is replaced by INDEX_REMOVE_REAL, so the decode below uses the
                    // resource of INDEX_REMOVE_REAL.
                    if (index_item == EditorDetailIndexView.INDEX_ITEM.INDEX_REMOVE) {
                        index_item = EditorDetailIndexView.INDEX_ITEM.INDEX_REMOVE_REAL;
                    }
                    WidgetData widgetData = editorDetailIndexView.widgetData;
                    if (widgetData != null) {
                        AbsObjectData focusData = widgetData.getFocusData();
                        if (focusData instanceof AnalogClockData) {
                            // INDEX_ADD sets nothing yet; IndexLoadCallback.onCropped applies the
                            // image and redraws widgetView later.
                            if (EditorDetailIndexView.INDEX_ITEM.INDEX_ADD.equals(index_item)) {
                                editorDetailIndexView.externalRequestCallback.requestImage(new IndexLoadCallback(editorDetailIndexView, focusData));
                                return;
                            } else {
                                ((AnalogClockData) focusData).setIndex(ImageHelper.decodeResourceUnscaled(editorDetailIndexView.getContext(), index_item.imageResId));
                                // widgetView is invalidated so the preview shows the new index.
                                editorDetailIndexView.widgetView.invalidate();
                                return;
                            }
                        }
                        return;
                    }
                    return;
                }
                return;
            case 1:
                // The target is cast to SettingsListActivity but only base-class methods are used
                // here.
                SettingsListActivityBase settingsListActivity = (SettingsListActivity) this.target;
                Object tag2 = view.getTag();
                if (tag2 instanceof SettingsItem) {
                    ((SettingsItem) tag2).onItemClick(settingsListActivity.getListView(), view);
                    return;
                }
                return;
            default:
                ListDialog listDialog = (ListDialog) this.target;
                // The check is toggled before the listener is notified. INVISIBLE keeps the row
                // layout from moving.
                if (listDialog.checkable) {
                    // Here the row tag is the ViewHolder, so this branch relies on the dialog's
                    // adapter setting that tag.
                    ListDialog.ViewHolder viewHolder = (ListDialog.ViewHolder) view.getTag();
                    ListDialog.Item item = (ListDialog.Item) adapterView.getItemAtPosition(i);
                    boolean checked = !item.checked;
                    item.checked = checked;
                    viewHolder.check.setVisibility(checked ? View.VISIBLE : View.INVISIBLE);
                }
                ListDialog.Item item2 = (ListDialog.Item) adapterView.getItemAtPosition(i);
                // The listener gets only the item, not the position, and is skipped when it is
                // null.
                ListDialog.OnItemSelectedListener onItemSelectedListener = listDialog.listener;
                if (onItemSelectedListener != null) {
                    onItemSelectedListener.onItemSelected(item2);
                }
                // A dismissible dialog closes after its listener has run.
                if (listDialog.dismissible) {
                    listDialog.dismiss();
                    return;
                }
                return;
        }
    }
}
