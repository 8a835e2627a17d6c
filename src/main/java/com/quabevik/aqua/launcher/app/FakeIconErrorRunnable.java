package com.quabevik.aqua.launcher.app;

import logging.ErrorLogger;

public final class FakeIconErrorRunnable implements Runnable {

    public final BriroZoDialog.IconFetchRunnable task;

    public final Throwable error;

    public FakeIconErrorRunnable(BriroZoDialog.IconFetchRunnable iconFetchRunnable, Throwable th) {
        this.task = iconFetchRunnable;
        this.error = th;
    }

    /**
     * Runs on the main thread through the dialog's handler. It shows the fallback icon before
     * logging the failure.
     */
    @Override
    public final void run() {
        this.task.dialog.applyFakeIcon();
        ErrorLogger.log(this.error);
    }
}
