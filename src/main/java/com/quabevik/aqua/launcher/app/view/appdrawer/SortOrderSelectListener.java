/*
 * Handles a click in AllAppsNewView's sort-order list: the clicked SortBy is stored as the view's
 * sortOrder and the list's adapter is told to redraw.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer;

import android.view.View;
import android.widget.AdapterView;

import java.util.List;

public final class SortOrderSelectListener implements AdapterView.OnItemClickListener {
    public final AllAppsNewView allAppsNewView;
    public final List listSortBy;
    public final SortByAdapter adapter;

    public SortOrderSelectListener(AllAppsNewView allAppsNewView, List list, SortByAdapter sortByAdapter) {
        this.allAppsNewView = allAppsNewView;
        this.listSortBy = list;
        this.adapter = sortByAdapter;
    }

    @Override // android.widget.AdapterView.OnItemClickListener
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        AllAppsNewView allAppsNewView = this.allAppsNewView;
        List list = this.listSortBy;
        SortByAdapter sortByAdapter = this.adapter;
        // position maps straight into listSortBy, so that list must match the adapter's row order;
        // the order is only stored here, not applied.
        allAppsNewView.sortOrder = (SortBy) list.get(position);
        sortByAdapter.notifyDataSetChanged();
    }
}
