/*
 * A click listener for two lists, with mode chosen by the constructor used. Mode 0 selects a
 * preset in the icon chooser, hands its resources to the chooser view model and redraws the list.
 * Mode 1 records an icon style position and runs the edit menu item's click, then tells an
 * optional select listener. owner and data are cast per mode in onClick, and position is the row
 * index captured at construction.
 */
package com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.preset;

import android.view.View;

import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.ChooserViewModel;
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.PresetResources;
import com.quabevik.aqua.launcher.app.wallpaper.iconstyle.IconStyleAdapter;

import kotlin.jvm.internal.Intrinsics;

import java.util.Objects;

import app.workspaceedit.listeners.EditMenuItem;

public final class PresetClickListener implements View.OnClickListener {
    public final int mode;
    public final int position;
    public final Object owner;
    public final Object data;

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                IconChooserAdapter iconChooserAdapter = (IconChooserAdapter) owner;
                int selected = position;
                PresetResources presetResources = (PresetResources) data;
                Intrinsics.checkNotNullParameter(iconChooserAdapter, "this$0");
                Intrinsics.checkNotNullParameter(presetResources, "$presetResources");
                // The position is stored before the view model is told and before the full redraw,
                // so the redraw already sees the new selection.
                iconChooserAdapter.setSelectedPosition(selected);
                ChooserViewModel chooserViewModel = iconChooserAdapter.getListener();
                // A missing listener throws here, before setPresets.
                Objects.requireNonNull(chooserViewModel);
                chooserViewModel.setPresets(presetResources);
                iconChooserAdapter.notifyDataSetChanged();
                return;
            default:
                int iconStylePosition = position;
                EditMenuItem menuItem = (EditMenuItem) owner;
                IconStyleAdapter.ItemSelectListener itemSelectListener = (IconStyleAdapter.ItemSelectListener) data;
                Intrinsics.checkNotNullParameter(menuItem, "$item");
                // selectedPosition is a static field on IconStyleAdapter, so every adapter
                // instance shares the index, and it is set before the menu item's click runs.
                IconStyleAdapter.selectedPosition = iconStylePosition;
                menuItem.onClick(view);
                // The select listener is optional, and a null one is skipped.
                if (itemSelectListener != null) {
                    itemSelectListener.onSelected();
                    return;
                }
                return;
        }
    }

    /**
     * Builds a mode 0 listener.
     */
    public PresetClickListener(IconChooserAdapter iconChooserAdapter, int position, PresetResources presetResources) {
        this.mode = 0;
        this.owner = iconChooserAdapter;
        this.position = position;
        this.data = presetResources;
    }

    /**
     * Builds a mode 1 listener; itemSelectListener may be null.
     */
    public PresetClickListener(int position, EditMenuItem menuItem, IconStyleAdapter.ItemSelectListener itemSelectListener) {
        this.mode = 1;
        this.position = position;
        this.owner = menuItem;
        this.data = itemSelectListener;
    }
}
