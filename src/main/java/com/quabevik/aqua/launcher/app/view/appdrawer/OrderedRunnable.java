/*
 * A Runnable with two shared instances, FIRST built with mode 0 and SECOND with mode 1, whose run
 * branches on that mode.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerSchedulerBroadcastReceiver;

public final class OrderedRunnable implements Runnable {
    /**
     * Callers reuse these two instances instead of constructing new ones for modes 0 and 1.
     */
    public static final OrderedRunnable FIRST = new OrderedRunnable(0);
    public static final OrderedRunnable SECOND = new OrderedRunnable(1);
    public final int mode;

    public OrderedRunnable(int mode) {
        this.mode = mode;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        // Any nonzero mode takes the first branch, and 0 takes the else branch, which only reads
        // AllAppsView.INITIAL_VALUE into a local.
        if (mode != 0) {
            // AlarmManagerSchedulerBroadcastReceiver's upload-done callback, whose body is empty.
        } else {
            int viewMarker = AllAppsView.INITIAL_VALUE;
        }
    }
}
