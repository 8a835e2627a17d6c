/*
 * Forwards a long press on an app row in the drawer's search results to the adapter's long-click
 * callback, passing the pressed view and its ApplicationItem.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer;

import android.view.View;

import com.quabevik.aqua.launcher.model.ApplicationItem;

public final class AppItemLongClickListener implements View.OnLongClickListener {
    public final AppDrawerSearchAdapter owner;
    public final ApplicationItem appItem;

    public AppItemLongClickListener(AppDrawerSearchAdapter appDrawerSearchAdapter, ApplicationItem applicationItem) {
        this.owner = appDrawerSearchAdapter;
        this.appItem = applicationItem;
    }

    @Override
    public final boolean onLongClick(View view) {
        AppDrawerSearchAdapter adapter = this.owner;
        ApplicationItem appItem = this.appItem;
        // The callback is read from the adapter at press time rather than stored here, so a
        // callback set later still receives presses.
        AppDrawerSearchAdapter.ItemClickCallback appItemListener = adapter.getLongClickListener();
        if (appItemListener != null) {
            appItemListener.onItemClick(view, appItem);
        }
        // Returning true consumes the press even when no callback is set, so no ordinary click
        // follows the long press.
        return true;
    }
}
