/*
 * Handles a pick in the sort-by menu. It dismisses that menu, stores the chosen SortBy on
 * AllAppsView and refreshes the list. It then builds a second dialog listing every SortArea with a
 * Cancel button. That dialog is handed to the view's dialog tracker, and its rows are handled by a
 * MenuItemClickListener.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import app.dialog.AlertController2;
import app.dialog.ButtonDialogBuilder;
import app.dialog.TrackingDialog;

import com.quabevik.aqua.launcher.app.fenrevio.DialogCancelListener;
import com.quabevik.aqua.launcher.buzzhome.R;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public final class SortByItemClickListener implements AdapterView.OnItemClickListener {
    public final AllAppsView appsView;
    public final TrackingDialog dialog;
    public final List sortItems;
    public final ArrayAdapter adapter;

    public SortByItemClickListener(AllAppsView appsView, TrackingDialog menuDialog, List items, ArrayAdapter sortByArrayAdapter) {
        this.appsView = appsView;
        this.dialog = menuDialog;
        this.sortItems = items;
        this.adapter = sortByArrayAdapter;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long l) {
        AllAppsView allAppsView = this.appsView;
        TrackingDialog menuDialog = this.dialog;
        List list = this.sortItems;
        ArrayAdapter arrayAdapter = this.adapter;

        // Checked before anything else, so a null tracker throws NullPointerException before the
        // menu is dismissed or the selection changes.
        Objects.requireNonNull(allAppsView.dialogTracker);
        com.quabevik.aqua.launcher.app.shrunk.e_2.safeDismiss(menuDialog);
        // The list entries must be SortBy values, indexed by the clicked row.
        allAppsView.selectedSortBy = (SortBy) list.get(position);

        arrayAdapter.notifyDataSetChanged();

        List sortAreas = Arrays.asList(AllAppsView.SortArea.values());
        SortAreaAdapter adapter = new SortAreaAdapter(allAppsView, allAppsView.getContext(), 0, sortAreas);
        ListView listView = new ListView(allAppsView.getContext());
        listView.setDivider(allAppsView.getResources().getDrawable(R.drawable.list_divider_appdrawer_dialog));
        // A 1 dp divider in whole pixels: density 2.0 gives 2, density 1.5 truncates to 1.
        listView.setDividerHeight((int) (allAppsView.getResources().getDisplayMetrics().density * 1));
        listView.setAdapter(adapter);

        AlertController2.Builder buttonDialogBuilder = new ButtonDialogBuilder(allAppsView.getContext());
        buttonDialogBuilder.setTitle2(R.string.sort_area);
        buttonDialogBuilder.setNegativeButton(R.string.cancel, null);
        AlertController2.Builder.AlertParams params = buttonDialogBuilder.params;
        params.customView = listView;
        params.cancelListener = new DialogCancelListener(allAppsView, 4);
        params.dismissListener = new DismissListener(allAppsView, 1);
        AlertController2 ab = buttonDialogBuilder.create();
        // The row listener needs the created dialog, so it is attached only after create.
        listView.setOnItemClickListener(new MenuItemClickListener(allAppsView, ab, sortAreas));
        // The dialog is handed to the tracker, not shown here.
        allAppsView.dialogTracker.addDialog(ab);
    }
}
