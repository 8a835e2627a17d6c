/*
 * One click-listener class serves two menus, chosen by which: a grid-column list in AllAppsNewView
 * and a sort-area list in AllAppsView. Each constructor fixes which, and the owner and
 * adapter-or-dialog fields hold the matching types that onItemClick casts back to.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer;

import android.view.View;
import android.widget.AdapterView;

import app.dialog.TrackingDialog;

import java.util.List;

public final class MenuItemClickListener implements AdapterView.OnItemClickListener {
    // 0: grid column list of AllAppsNewView, otherwise sort area list of AllAppsView
    public final int which;
    /**
     * Typed as Object because, depending on which, it holds an AllAppsNewView or an AllAppsView.
     */
    public final Object owner;
    public final List items;
    /**
     * Holds an AllAppsColumnAdapter when which is 0 and a TrackingDialog otherwise.
     */
    public final Object adapterOrDialog;

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        switch (this.which) {
            case 0:
                AllAppsNewView allAppsNewView = (AllAppsNewView) this.owner;
                List list = this.items;
                AllAppsColumnAdapter allAppsColumnAdapter = (AllAppsColumnAdapter) this.adapterOrDialog;
                // position indexes items directly, so items must be in the same order as the rows
                // shown.
                allAppsNewView.gridColumn = (AllAppsGridColumn) list.get(position);
                // Only the adapter is notified here; the chosen column is stored in gridColumn and
                // nothing else is applied yet.
                allAppsColumnAdapter.notifyDataSetChanged();
                return;
            default:
                AllAppsView allAppsView = (AllAppsView) this.owner;
                TrackingDialog trackingDialog = (TrackingDialog) this.adapterOrDialog;
                List list2 = this.items;
                // The dialog is dismissed before the chosen sort area is stored.
                trackingDialog.dismiss();
                allAppsView.selectedSortArea = (AllAppsView.SortArea) list2.get(position);
                return;
        }
    }

    public MenuItemClickListener(AllAppsNewView allAppsNewView, List list, AllAppsColumnAdapter allAppsColumnAdapter) {
        this.which = 0;
        this.owner = allAppsNewView;
        this.items = list;
        this.adapterOrDialog = allAppsColumnAdapter;
    }

    public MenuItemClickListener(AllAppsView allAppsView, TrackingDialog trackingDialog, List list) {
        this.which = 1;
        this.owner = allAppsView;
        this.adapterOrDialog = trackingDialog;
        this.items = list;
    }
}
