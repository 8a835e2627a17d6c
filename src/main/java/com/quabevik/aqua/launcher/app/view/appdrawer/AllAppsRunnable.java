package com.quabevik.aqua.launcher.app.view.appdrawer;

import com.quabevik.aqua.launcher.view.PopupLayerView;

/**
 * Kind 0 starts dismissing the item menu popup. Kind 2 turns to the previous page; any other kind
 * turns to the next page (the drag scroll ticks post these).
 */
public final class AllAppsRunnable implements Runnable {
    public final AllAppsView allAppsView;
    public final int kind;

    public AllAppsRunnable(AllAppsView allAppsView, int kind) {
        this.kind = kind;
        this.allAppsView = allAppsView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                PopupLayerView.Popup popup = this.allAppsView.itemMenuPopup;
                // When no popup is open, kind 0 does nothing.
                if (popup != null) {
                    ((PopupLayerView.PopupFrame) popup).startDismiss();
                    return;
                }
                return;
            case 2:
                AllAppsView.scrollToPreviousPage(this.allAppsView);
                return;
            default:
                AllAppsView.scrollToNextPage(this.allAppsView);
                return;
        }
    }
}
