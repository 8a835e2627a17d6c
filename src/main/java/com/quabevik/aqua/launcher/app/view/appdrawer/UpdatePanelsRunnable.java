package com.quabevik.aqua.launcher.app.view.appdrawer;

import android.os.Message;

/**
 * Applies a new grid size: stores the counts, rearranges every panel's children, then posts
 * message 0.
 */
public final class UpdatePanelsRunnable implements Runnable {
    public final AllAppsView allAppsView;
    public final int rows;
    public final int columns;

    public UpdatePanelsRunnable(AllAppsView allAppsView, int i, int i2) {
        this.allAppsView = allAppsView;
        this.rows = i;
        this.columns = i2;
    }

    @Override
    public final void run() {
        AllAppsView allAppsView = this.allAppsView;
        int i = this.rows;
        int i2 = this.columns;
        allAppsView.numRows = i;
        allAppsView.numColumns = i2;
        allAppsView.relayoutItems(allAppsView.allApps.getAllPanelsChildren());
        Message obtain = Message.obtain();
        obtain.what = 0;
        // arg1 carries the columns (X) and arg2 the rows (Y), the reverse of the constructor
        // order. For 5 rows and 4 columns, arg1=4 and arg2=5.
        obtain.arg1 = i2;
        obtain.arg2 = i;
        allAppsView.handler.sendMessage(obtain);
    }
}
