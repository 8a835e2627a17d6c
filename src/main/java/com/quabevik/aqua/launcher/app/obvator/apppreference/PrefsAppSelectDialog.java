/*
 * Shows a dialog with a grid of the launcher's applications, sorted by an
 * AppKindPriorityComparator for appKind, so the user can pick the preferred app for that kind.
 * Tapping an app writes it to the preference DAO and to the result DAO as the candidate component,
 * calls the optional external listener, and then dismisses the dialog. If the application list is
 * not loaded when the views are built, the grid shows a loading indicator and a progress callback
 * fills the adapter once loading completes. onStop unregisters that callback and onStart registers
 * it again, so no updates arrive while the dialog is stopped.
 */
package com.quabevik.aqua.launcher.app.obvator.apppreference;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;

import com.quabevik.aqua.launcher.app.AllAppsManager;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.obvator.appkind.AppKindPriorityComparator;
import com.quabevik.aqua.launcher.app.view.addeditview.AddAppAdapter;
import com.quabevik.aqua.launcher.app.view.addeditview.AddEditViewMaker;
import com.quabevik.aqua.launcher.app.view.addeditview.LoadBalanceFixedGridAdapterView;
import com.quabevik.aqua.launcher.app.view.addeditview.PagerContainerChildView;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.model.AllApps;
import com.quabevik.aqua.launcher.model.ApplicationItem;
import com.quabevik.common.ui.dialog.DialogUtils;
import com.quabevik.aqua.launcher.view.FixedGridAdapterView;
import com.quabevik.common.ui.dialog.BuzzAlertDialog;

import java.util.Collections;
import java.util.List;

public class PrefsAppSelectDialog extends BuzzAlertDialog {

    /**
     * Called only after both DAO writes for a tapped app and just before the dialog is dismissed;
     * it is never called for taps on cells without an ApplicationItem.
     */
    private FixedGridAdapterView.OnListItemClickListener externalItemClickListener;
    private String appKind;
    /**
     * These three fields are set only when the app list was missing at setup, so the callback can
     * be unregistered and registered again across onStop/onStart; loadCallbackStopped is true only
     * while onStop has taken the callback off the manager.
     */
    private AllAppsManager.AllAppsLoadProgressManager loadProgressManager;
    private AllAppsManager.AllAppsLoadProgressCallback pendingLoadCallback;
    private boolean loadCallbackStopped;

    public PrefsAppSelectDialog(Context context, String appKind) {
        super(context);

        this.appKind = appKind;
    }

    @Override
    protected void onPreSetupViews() {
        // Stays null when AllApps is not loaded yet; the adapter is then built with no items and
        // filled later by onLoadComplete through setItems.
        List<ApplicationItem> applicationItems = null;
        AllApps allApps = LauncherApplication.getInstance().getAllApps();
        if (allApps != null) {
            applicationItems = allApps.getAllApplicationItems();
            sortByAppKind(applicationItems);
        }
        final AddAppAdapter adapter = new AddAppAdapter(getContext(), applicationItems, false);

        AddEditViewMaker.ButtonClickListener btnClickListener = new AddEditViewMaker.ButtonClickListener() {
            @Override
            public void onClick(View v, boolean isOkButton) {
                // Only the cancel button has an effect here; a choice is made by tapping a grid
                // item, not by the OK button.
                if (!isOkButton) {
                    PrefsAppSelectDialog.this.cancel();
                }
            }
        };

        FixedGridAdapterView.OnListItemClickListener listItemClickListener = new FixedGridAdapterView.OnListItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // A tapped cell may carry a ViewHolder tag, so the code switches to its iconLabel,
                // whose tag holds the ApplicationItem; views carrying neither tag are ignored.
                if (v.getTag() instanceof AddAppAdapter.ViewHolder) {
                    v = ((AddAppAdapter.ViewHolder) v.getTag()).iconLabel;
                }
                if (v.getTag() instanceof ApplicationItem) {
                    ApplicationItem appItem = (ApplicationItem) v.getTag();
                    LauncherApplication.getInstance().getObvaTorPrefDao()
                            .updatePrefsValue(appKind, appItem.getComponentName());

                    LauncherApplication.getInstance().getObvaTorResultDao()
                            .updateCandidateComponentName(appKind, appItem.getComponentName());

                    if (externalItemClickListener != null) {
                        externalItemClickListener.onItemClick(v, position);
                    }
                    DialogUtils.safeDismiss(PrefsAppSelectDialog.this);
                }
            }
        };

        final PagerContainerChildView view = (PagerContainerChildView) AddEditViewMaker.createAppView(getContext(), adapter, false, false, btnClickListener, listItemClickListener);

        // No app list yet: the grid waits in the loading state until the load manager reports
        // completion.
        if (allApps == null) {
            final LoadBalanceFixedGridAdapterView gridView = (LoadBalanceFixedGridAdapterView) view.findViewById(R.id.grid_adapter_view);
            gridView.showLoadingIndicator();
            gridView.markPreDataNotLoaded();

            final AllAppsManager.AllAppsLoadProgressManager allAppsLoadProgressManager =
                    LauncherApplication.getInstance().getHomeActivity().getAllAppsManager().getAllAppsLoadProgressManager();
            AllAppsManager.AllAppsLoadProgressCallback allAppsProgressCallback = new AllAppsManager.AllAppsLoadProgressCallback() {
                @Override
                public void onLoadStart() {
                    gridView.markPreDataNotLoaded();
                }

                @Override
                public void onLoadProgressUpdate(int current, int max) {
                    // The grid reads these two fields to draw load progress, for example 30 of 120
                    // apps loaded.
                    gridView.progress = current;
                    gridView.maxProgress = max;
                }

                @Override
                public void onLoadComplete() {
                    gridView.markPreDataLoaded();
                    view.onPageShown();

                    // AllApps is read again here because it was null when the views were built;
                    // the callback then unregisters itself and clears pendingLoadCallback, so
                    // onStart and onStop stop touching the manager.
                    AllApps allApps = LauncherApplication.getInstance().getAllApps();
                    allAppsLoadProgressManager.unregisterAllAppsLoadProgressCallback(this);
                    pendingLoadCallback = null;

                    List<ApplicationItem> appItems = allApps.getAllApplicationItems();
                    sortByAppKind(appItems);

                    adapter.setItems(appItems);
                    adapter.notifyDataSetChanged();

                    view.reload();
                }
            };

            // Stored before registering so that onStop can undo exactly this registration.
            loadProgressManager = allAppsLoadProgressManager;
            pendingLoadCallback = allAppsProgressCallback;
            loadCallbackStopped = false;
            allAppsLoadProgressManager.registerAllAppsLoadProgressCallback(allAppsProgressCallback);
        } else {
            // Data is already present, so the page is shown and filled right away without any
            // callback.
            view.onPageShown();
            view.reload();
        }

        setCustomView(view);

        // set window background
        Window window = getWindow();
        Drawable bg = getContext().getResources().getDrawable(R.drawable.add_popup_pages_bg);
        window.setBackgroundDrawable(bg);

        // set dialog size
        DialogUtils.adjustDialogSize(this, 0.9f, 0.9f);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs only if the callback was taken off in onStop and loading has not finished yet. If
        // the apps finished loading while the dialog was stopped, the completion event was missed,
        // so onLoadComplete is called directly; it unregisters the callback again and clears it.
        // On the first onStart the flag is false, so the callback is not registered twice.
        if (pendingLoadCallback != null && loadCallbackStopped) {
            loadCallbackStopped = false;
            loadProgressManager.registerAllAppsLoadProgressCallback(pendingLoadCallback);
            if (LauncherApplication.getInstance().getAllApps() != null) {
                pendingLoadCallback.onLoadComplete();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The flag keeps this from unregistering twice and tells onStart that a registration has
        // to be restored.
        if (pendingLoadCallback != null && !loadCallbackStopped) {
            loadProgressManager.unregisterAllAppsLoadProgressCallback(pendingLoadCallback);
            loadCallbackStopped = true;
        }
    }

    /**
     * Sorts the given list in place, so the list must be modifiable; the order depends only on
     * appKind as passed to the constructor.
     */
    private void sortByAppKind(List<ApplicationItem> appItems) {
        Collections.sort(appItems, new AppKindPriorityComparator(appKind));
    }

    public void setOnListItemClickListener(FixedGridAdapterView.OnListItemClickListener listener) {
        this.externalItemClickListener = listener;
    }
}
