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

    public UpdatePanelsRunnable(AllAppsView allAppsView, int numRows, int numColumns) {
        this.allAppsView = allAppsView;
        this.rows = numRows;
        this.columns = numColumns;
    }

    @Override
    public final void run() {
        AllAppsView allAppsView = this.allAppsView;
        int numRows = this.rows;
        int numColumns = this.columns;
        allAppsView.numRows = numRows;
        allAppsView.numColumns = numColumns;
        allAppsView.relayoutItems(allAppsView.allApps.getAllPanelsChildren());
        Message message = Message.obtain();
        message.what = 0;
        // arg1 carries the columns (X) and arg2 the rows (Y), the reverse of the constructor
        // order. For 5 rows and 4 columns, arg1=4 and arg2=5.
        message.arg1 = numColumns;
        message.arg2 = numRows;
        allAppsView.handler.sendMessage(message);
    }
}
