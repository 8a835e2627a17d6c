/*
 * Handles cancellation of the download-type dialog. When the dialog is cancelled, it cancels the
 * work state given at construction, wakes the step's executer and logs a cancel tap for the
 * download-type dialog section. The step and the work state are both fixed at construction.
 */
package com.quabevik.aqua.launcher.app.fenrevio;

import android.content.DialogInterface;

import app.cache.SequentialWorkExecuter;
import app.quasalio.UltTracker;

import java.util.Objects;

import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;

/**
 * 다운로드 취소에 대한 리스너.
 * 추적자를 취소시키고 작업종료를 시그날해준다.
 */
public final class DownloadCancelListener implements DialogInterface.OnCancelListener {
    public final FenrevioImportController.ApplyDialogStep downloadState;

    public final SequentialWorkExecuter.WorkState tracker;

    public DownloadCancelListener(FenrevioImportController.ApplyDialogStep downloadState, SequentialWorkExecuter.WorkState tracker) {
        this.downloadState = downloadState;
        this.tracker = tracker;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        FenrevioImportController.ApplyDialogStep step = this.downloadState;
        SequentialWorkExecuter.WorkState state = this.tracker;

        // A null step fails here, before the work state is touched, so a missing step never leaves
        // the state cancelled with no executer signalled.
        Objects.requireNonNull(step);
        // The state is cancelled before the executer is signalled, so the cancellation is already
        // in place when the executer wakes.
        state.cancel();
        step.executer.signal();
        UltTracker.logSectionSlk(step.controller.context, UltConst.PageType.FENREVIO_DOWNLOAD_TYPE_DIALOG, UltConst.Sec.DL_T_DLG, UltConst.Slk.CANCEL);
    }
}
