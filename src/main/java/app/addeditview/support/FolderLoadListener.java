/*
 * Fills the add/edit dialog's folder page when the app list finishes loading, in the same one-shot
 * way as the app grid. It copies progress onto the grid. On completion it reads the folders from
 * the app list it has just stored in the dialog. The emptyContainer view must hold both a
 * none_view child and a contents child, and which one shows depends on whether any folder exists.
 * The adapter is rebuilt only when there are folders, and in both cases the grid is then marked
 * loaded and the listener leaves the apps manager's list.
 */
package app.addeditview.support;

import android.view.View;
import android.widget.TextView;

import com.quabevik.aqua.launcher.app.AllAppsManager;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.view.addeditview.AddEditDialog;
import com.quabevik.aqua.launcher.app.view.addeditview.ItemCheckAdapter;
import com.quabevik.aqua.launcher.app.view.addeditview.LoadBalanceFixedGridAdapterView;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.Folder;

import java.util.List;

public class FolderLoadListener implements AllAppsManager.AllAppsListener {

    public final AddEditDialog dialog;
    public final LoadBalanceFixedGridAdapterView gridView;
    public final View emptyContainer;
    public final ItemCheckAdapter adapter;
    public final AllAppsManager.AllAppsListenerList appsManager;

    public FolderLoadListener(AddEditDialog dialog, LoadBalanceFixedGridAdapterView gridView, View emptyContainer, ItemCheckAdapter adapter, AllAppsManager.AllAppsListenerList appsManager) {
        this.dialog = dialog;
        this.gridView = gridView;
        this.emptyContainer = emptyContainer;
        this.adapter = adapter;
        this.appsManager = appsManager;
    }

    @Override // com.quabevik.aqua.launcher.app.AllAppsManager.AllAppsListener
    public void onChanged() {
        AddEditDialog addEditDialog = this.dialog;
        LauncherApplication appObj = LauncherApplication.getInstance2();
        addEditDialog.allApps = appObj.getAllApps();
        // This reads through dialog.allApps, so it depends on the assignment just before it.
        List<Folder> folders = this.dialog.allApps.getFolders();
        View noneView = this.emptyContainer.findViewById(R.id.none_view);
        View contentsView = this.emptyContainer.findViewById(R.id.contents);
        // With no folders, none_view is shown, its action button is removed and contents is
        // hidden but still laid out.
        if (folders.size() == 0) {
            noneView.setVisibility(View.VISIBLE);
            ((TextView) noneView.findViewById(R.id.add_app_message)).setText(R.string.app_drawers_folder_nothing);
            noneView.findViewById(R.id.add_app_message_btn).setVisibility(View.GONE);
            contentsView.setVisibility(View.INVISIBLE);
        } else {
            noneView.setVisibility(View.INVISIBLE);
            contentsView.setVisibility(View.VISIBLE);
            ItemCheckAdapter itemCheckAdapter = this.adapter;
            // The adapter's items are emptied before buildItems is called with the current
            // folders.
            itemCheckAdapter.items.clear();
            itemCheckAdapter.buildItems(folders);
            itemCheckAdapter.notifyDataSetChanged();
        }
        // This runs for both an empty and a non-empty result, so an empty folder list still ends
        // the loading state.
        this.gridView.markPreDataLoaded();
        this.appsManager.listeners.remove(this);
    }

    @Override // com.quabevik.aqua.launcher.app.AllAppsManager.AllAppsListener
    public void onRangeChanged(int positionStart, int itemCount) {
        LoadBalanceFixedGridAdapterView loadBalanceFixedGridAdapterView = this.gridView;
        // The loader's range is taken as given, with positionStart as the current count and
        // itemCount as the maximum, and nothing checks that one is below the other.
        loadBalanceFixedGridAdapterView.progress = positionStart;
        loadBalanceFixedGridAdapterView.maxProgress = itemCount;
    }

    @Override // com.quabevik.aqua.launcher.app.AllAppsManager.AllAppsListener
    public void onInvalidated() {
        // The grid goes back to not-loaded, and the listener stays registered for the next
        // onChanged.
        this.gridView.markPreDataNotLoaded();
    }

}
