/*
 * Handles cancellation of a download dialog during a fenrevio import step. It cancels the step's
 * work state and logs a CANCEL click for the dialog page. It then clears the tracking senders of
 * the dialog page and the gallery page, and finally signals the step's executer so the sequential
 * work can continue.
 */
package com.quabevik.aqua.launcher.app.fenrevio;

import android.content.DialogInterface;

import app.cache.SequentialWorkExecuter;
import app.quasalio.DownloadDialogLog;
import app.quasalio.UltTracker;

import java.util.Objects;

import jp.co.weltalin.android.ult.UltConst;

public final class CancelTrackingListener implements DialogInterface.OnCancelListener {
    public final FenrevioImportController.ReplacingMethodStep dialogHolder;
    public final SequentialWorkExecuter.WorkState tracker;
    public final DownloadDialogLog loggerInfo;
    public final FenrevioInstallContext pageHolder;

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        SequentialWorkExecuter.AbstractWork step = this.dialogHolder;
        SequentialWorkExecuter.WorkState self = this.tracker;
        DownloadDialogLog info = this.loggerInfo;
        FenrevioInstallContext ctx = this.pageHolder;
        Objects.requireNonNull(step);
        // The work state is cancelled before the executer is signalled at the end, so the
        // cancelled state is already set when the executer is woken.
        self.cancel();
        UltTracker.logClickWithDefaults(info.context, DownloadDialogLog.pageType, info.sec, UltConst.Slk.CANCEL, null, 16);
        UltTracker.clearSender(DownloadDialogLog.pageType);
        // Only the context object is null-checked; the gallery page type is read statically.
        Objects.requireNonNull(ctx);
        UltTracker.clearSender(FenrevioInstallContext.galleryPageType);
        step.executer.signal();
    }

    public CancelTrackingListener(FenrevioImportController.ReplacingMethodStep dialogHolder, SequentialWorkExecuter.WorkState tracker, DownloadDialogLog loggerInfo, FenrevioInstallContext pageHolder) {
        this.dialogHolder = dialogHolder;
        this.tracker = tracker;
        this.loggerInfo = loggerInfo;
        this.pageHolder = pageHolder;
    }
}
