/*
 * Posted to the dialog's main-thread handler when IconFetchRunnable fails; it shows the item's
 * fake icon first, then logs the caught error.
 */
package com.quabevik.aqua.launcher.app;

import logging.ErrorLogger;

public final class FakeIconErrorRunnable implements Runnable {

    public final BriroZoDialog.IconFetchRunnable task;

    public final Throwable error;

    public FakeIconErrorRunnable(BriroZoDialog.IconFetchRunnable task, Throwable error) {
        this.task = task;
        this.error = error;
    }

    @Override
    public final void run() {
        this.task.dialog.applyFakeIcon();
        ErrorLogger.log(this.error);
    }
}
