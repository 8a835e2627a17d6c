package com.quabevik.aqua.launcher.app.view.appdrawer;

import android.os.Message;

/**
 * Applies a new grid size: stores the counts, rearranges every panel's children, then posts
 * message 0.
 */
public final class UpdatePanelsRunnable implements Runnable {
    public final AllAppsView allAppsView;
    public final int cellCountX;
    public final int cellCountY;

    public UpdatePanelsRunnable(AllAppsView allAppsView, int i, int i2) {
        this.allAppsView = allAppsView;
        this.cellCountX = i;
        this.cellCountY = i2;
    }

    @Override
    public final void run() {
        AllAppsView allAppsView = this.allAppsView;
        int i = this.cellCountX;
        int i2 = this.cellCountY;
        allAppsView.cellCountX = i;
        allAppsView.cellCountY = i2;
        allAppsView.arrangeItems(allAppsView.allAppsContainer.getAllPanelsChildren());
        Message obtain = Message.obtain();
        obtain.what = 0;
        // arg1 carries the Y count and arg2 the X count, the reverse of the constructor order. For
        // X=4, Y=5, arg1=5 and arg2=4.
        obtain.arg1 = i2;
        obtain.arg2 = i;
        allAppsView.messageHandler.sendMessage(obtain);
    }
}
