/*
 * Relays item clicks from the widget group detail view to the click listener stored on that view,
 * passing the clicked view and index unchanged.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer;

import android.view.View;

import com.quabevik.aqua.launcher.app.view.AbstractFolderDetailView;
import com.quabevik.aqua.launcher.view.FixedGridAdapterView;

public final class AppWidgetGroupItemClickListener implements FixedGridAdapterView.OnListItemClickListener{
    public final AppWidgetGroupDetailView widgetGroupView;

    public AppWidgetGroupItemClickListener(AppWidgetGroupDetailView appWidgetGroupDetailView) {
        this.widgetGroupView = appWidgetGroupDetailView;
    }

    @Override
    public void onItemClick(View view, int index) {
        AbstractFolderDetailView abstractFolderDetailView = widgetGroupView;
        // Read on each click, so a listener set after construction is used; a click while no
        // listener is set is ignored.
        FixedGridAdapterView.OnListItemClickListener onListItemClickListener = abstractFolderDetailView.onItemClickListener;
        if (onListItemClickListener != null) {
            onListItemClickListener.onItemClick(view, index);
        }
    }
}
