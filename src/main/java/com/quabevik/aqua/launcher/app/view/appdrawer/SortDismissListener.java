/*
 * Clears the view's pending sort choice whenever the dialog closes, so SortDialogClickListener
 * saves nothing until a new order is picked.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer;

import android.content.DialogInterface;

public final class SortDismissListener implements DialogInterface.OnDismissListener {
    public final AllAppsNewView allAppsView;

    public SortDismissListener(AllAppsNewView allAppsNewView) {
        this.allAppsView = allAppsNewView;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialogInterface) {
        this.allAppsView.sortOrder = null;
    }
}
