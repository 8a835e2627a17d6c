/*
 * Handles the two messages that end an app drawer reload. Both refresh the AllAppsView, put its
 * AllAppsManager back to Idle and dismiss its loading dialog. Message 0 also stores the new grid
 * size in preferences and rebuilds the page adapter. Message 1 only tells the view that its data
 * changed. Any other what value returns false, so the Handler falls back to its own handleMessage.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer;

import android.os.Handler;
import android.os.Message;

import com.quabevik.aqua.launcher.app.AllAppsManager;
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;

public final class AllAppsMessageHandler implements Handler.Callback {
    public final AllAppsView view;

    /**
     * Keeps the drawer view whose adapter, manager and loading dialog each message updates.
     */
    public AllAppsMessageHandler(AllAppsView allAppsView) {
        this.view = allAppsView;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        AllAppsView allAppsView = this.view;
        int initMarker = AllAppsView.INITIAL_VALUE;
        boolean handled = true;
        Object gridSet = null;
        switch (msg.what) {
            case 0:
                // The size is written to preferences before it is applied; a custom grid stores
                // the values but no preset is looked up.
                allAppsView.setUpPageAdapter();
                // arg1 carries the column count and arg2 the row count; a message with arg1 5 and
                // arg2 6 stores 5 columns and 6 rows.
                int numXCells = msg.arg1;
                int numYCells = msg.arg2;
                LauncherPrefsKeys.allAppsGridNumXCells.setValue(allAppsView.getContext(), Integer.valueOf(numXCells));
                LauncherPrefsKeys.allAppsGridNumYCells.setValue(allAppsView.getContext(), Integer.valueOf(numYCells));
                LauncherPrefsKeys.allAppsIsCustomGrid.setValue(allAppsView.getContext(), Boolean.valueOf(allAppsView.customGrid));
                if (allAppsView.customGrid) {
                    gridSet = AllAppsView.GridSet._CUSTOM;
                } else {
                    gridSet = allAppsView.findGridSet(numXCells, numYCells);
                }
                allAppsView.allAppsManager.setState(AllAppsManager.AllAppsState.Idle);
                allAppsView.loadingDialog.dismiss();
                break;
            case 1:
                allAppsView.notifyDataChanged();
                // The state goes back to Idle before the dialog closes, the same order as in case
                // 0.
                allAppsView.allAppsManager.setState(AllAppsManager.AllAppsState.Idle);
                allAppsView.loadingDialog.dismiss();
                break;
            default:
                handled = false;
                break;
        }
        return handled;
    }
}
