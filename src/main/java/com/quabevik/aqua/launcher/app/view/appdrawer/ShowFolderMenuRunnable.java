/*
 * Carries an AllAppsView and a mode number, so one Runnable type can be posted for either of two
 * AllAppsView steps.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer;

import android.view.View;

import com.quabevik.aqua.launcher.view.PopupLayerView;

import app.popup.BalloonPopupMenu;

/**
 * which 0 runs AllAppsView.removeTempChildView. Any other value opens a balloon menu that holds
 * only the new-folder item, anchored at the temporary child view.
 */
public final class ShowFolderMenuRunnable implements Runnable {
    public final int which;
    public final AllAppsView allAppsView;

    public ShowFolderMenuRunnable(AllAppsView allAppsView, int which) {
        this.which = which;
        this.allAppsView = allAppsView;
    }

    @Override
    public final void run() {
        switch (this.which) {
            case 0:
                AllAppsView.removeTempChildView(this.allAppsView);
                return;
            default:
                AllAppsView allAppsView = this.allAppsView;
                BalloonPopupMenu balloonPopupMenu = new BalloonPopupMenu(allAppsView.getContext());
                AllAppsView.MenuItem.addItemsToMenu(balloonPopupMenu, AllAppsView.MenuItem.NEW_FOLDER);
                View view = allAppsView.tempChildView;
                // The temporary view is recorded as the long-pressed item, with a null second
                // value, before the menu is shown.
                allAppsView.longPressedItem = new AllAppsView.LongPressedItem(view, null);
                // The popup returned by showAnchored is stored in itemMenuPopup and then cast to
                // PopupFrame to be shown, so showAnchored must return a PopupFrame.
                allAppsView.itemMenuPopup = balloonPopupMenu.showAnchored(allAppsView.popupLayer, view, 0, true, allAppsView.itemMenuCallback);
                ((PopupLayerView.PopupFrame) allAppsView.itemMenuPopup).show();
                return;
        }
    }
}
