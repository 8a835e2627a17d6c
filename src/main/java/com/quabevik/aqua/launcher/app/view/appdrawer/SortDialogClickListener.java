/*
 * Handles clicks for two app drawer dialogs, chosen by which. With 0 it stores the pending sort
 * order, marks the drawer's view model load complete and logs the choice, then dismisses the
 * dialog if it is a TrackingDialog. Any other value logs a grid size cancel click and cancels the
 * dialog.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer;

import android.content.Context;
import android.content.DialogInterface;

import java.util.Objects;

import app.dialog.TrackingDialog;
import app.quasalio.UltTracker;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;

public final class SortDialogClickListener implements DialogInterface.OnClickListener {
    public final int which;
    public final AllAppsNewView view;

    public SortDialogClickListener(AllAppsNewView allAppsNewView, int which) {
        this.which = which;
        this.view = allAppsNewView;
    }

    @Override
    public final void onClick(DialogInterface dialog, int button) {
        TrackingDialog trackingDialog = null;
        switch (this.which) {
            case 0:
                // Applies the chosen sort order
                AllAppsNewView allAppsNewView = this.view;
                SortBy sortBy = allAppsNewView.sortOrder;
                // With no order chosen nothing is saved or logged, but the dialog is still
                // dismissed.
                if (sortBy != null) {
                    Context context = allAppsNewView.getContext();
                    SortBy.saveCurrentSortBy(context, sortBy);
                    AllAppsRecyclerView allAppView = allAppsNewView.getAllAppView();
                    // The order is saved even when the list view or its model is absent; only the
                    // load-complete mark is skipped.
                    if (allAppView != null) {
                        AppDrawerViewModel appDrawerViewModel = allAppView.getViewModel();
                        if (appDrawerViewModel != null) {
                            appDrawerViewModel.markLoadComplete();
                        }
                    }
                    UltTracker.logEventKey(allAppsNewView.getContext(), UltConst.PageType.APPDRAWER, UltConst.EventName.SORT, UltConst.Key.TYPE, sortBy.getEventLogValue());
                }
                // Only TrackingDialog instances are dismissed here; other dialogs stay open.
                if (dialog instanceof TrackingDialog) {
                    trackingDialog = (TrackingDialog) dialog;
                }
                if (trackingDialog != null) {
                    // Throws if the view has no dialog manager, even though the manager is not
                    // passed to the dismiss call.
                    Objects.requireNonNull(allAppsNewView.dialogManager);
                    com.quabevik.aqua.launcher.app.shrunk.e_2.safeDismiss(trackingDialog);
                    return;
                }
                return;
            default:
                // Cancels the grid size change
                UltTracker.logClickWithDefaults(this.view.getContext(), UltConst.PageType.APPDRAWER, UltConst.Sec.GRID_SIZE_CHANGE, UltConst.Slk.CANCEL, null, 16);
                dialog.cancel();
                return;
        }
    }
}
