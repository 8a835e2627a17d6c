/*
 * Fills the add/edit dialog's app grid once the app list is ready. It sits in the apps manager's
 * listener list and copies load progress onto the grid. On completion it stores the loaded app
 * list in the dialog, marks the grid loaded and refills the adapter with every application item.
 * It removes itself on that first completion, so later changes to the app list do not reach this
 * grid.
 */
package app.addeditview.support;

import com.quabevik.aqua.launcher.app.AllAppsManager;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.view.addeditview.AddEditDialog;
import com.quabevik.aqua.launcher.app.view.addeditview.ItemCheckAdapter;
import com.quabevik.aqua.launcher.app.view.addeditview.LoadBalanceFixedGridAdapterView;

public class AllAppsLoadListener implements AllAppsManager.AllAppsListener {

    public final AddEditDialog dialog;
    public final LoadBalanceFixedGridAdapterView gridView;
    public final AllAppsManager.AllAppsListenerList appsManager;
    public final ItemCheckAdapter mAdapter;

    public AllAppsLoadListener(AddEditDialog dialog, LoadBalanceFixedGridAdapterView gridView, AllAppsManager.AllAppsListenerList allAppsManager, ItemCheckAdapter adapter) {
        this.dialog = dialog;
        this.gridView = gridView;
        this.appsManager = allAppsManager;
        this.mAdapter = adapter;
    }

    @Override // com.quabevik.aqua.launcher.app.AllAppsManager.AllAppsListener
    public void onChanged() {
        AddEditDialog addEditDialog = this.dialog;
        LauncherApplication appObj = LauncherApplication.getInstance2();
        // The dialog keeps the fresh list, and the refill below reads it back from there.
        addEditDialog.allApps = appObj.getAllApps();
        this.gridView.markPreDataLoaded();
        this.appsManager.listeners.remove(this);
        // This must run after allApps is assigned above; replaceItems swaps the rows and
        // notifyDataSetChanged redraws the grid.
        this.mAdapter.replaceItems(this.dialog.allApps.getAllApplicationItems());
        this.mAdapter.notifyDataSetChanged();
    }

    @Override // com.quabevik.aqua.launcher.app.AllAppsManager.AllAppsListener
    public void onRangeChanged(int positionStart, int itemCount) {
        LoadBalanceFixedGridAdapterView loadBalanceFixedGridAdapterView = this.gridView;
        // Copies positionStart and itemCount straight into progress and maxProgress.
        loadBalanceFixedGridAdapterView.progress = positionStart;
        loadBalanceFixedGridAdapterView.maxProgress = itemCount;
    }

    @Override // com.quabevik.aqua.launcher.app.AllAppsManager.AllAppsListener
    public void onInvalidated() {
        // Invalidation returns the grid to its not-loaded state, and the listener stays in the
        // list, so the next onChanged still fills the grid.
        this.gridView.markPreDataNotLoaded();
    }

}
