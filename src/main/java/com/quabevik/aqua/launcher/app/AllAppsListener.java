/*
 * Loads the full app list into a checkable grid and reports load progress. Range updates copy the
 * current and last values onto the grid view's progress fields. On the change notification it
 * marks the view as preloaded and fills the adapter with the presenter's current app items.
 */
package com.quabevik.aqua.launcher.app;

import com.quabevik.aqua.launcher.app.view.addeditview.ItemCheckAdapter;
import com.quabevik.aqua.launcher.app.view.addeditview.LoadBalanceFixedGridAdapterView;

public class AllAppsListener implements AllAppsManager.AllAppsListener {
    public final ItemCheckAdapter adapter;
    public final LoadBalanceFixedGridAdapterView view;
    public final AllAppsManager.AllAppsListenerList registry;
    public final AppDrawerPresenter outer;

    public AllAppsListener(AppDrawerPresenter outer, LoadBalanceFixedGridAdapterView view, AllAppsManager.AllAppsListenerList selectListener, ItemCheckAdapter listAdapter) {
        this.outer = outer;
        this.view = view;
        this.registry = selectListener;
        this.adapter = listAdapter;
    }

    @Override
    public void onChanged() {
        view.markPreDataLoaded();
        // The listener takes itself out of the list before refilling, so it acts on one change
        // only and later changes never reach this adapter.
        registry.listeners.remove(this);
        adapter.replaceItems(outer.allApps.getAllApplicationItems());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onInvalidated() {
    }

    @Override
    public void onRangeChanged(int curr, int last) {
        view.progress = curr;
        view.maxProgress = last;
    }
}
