/*
 * On dialog cancel, dismisses the owning progress dialog and then calls cancelOrAbort(true) on the
 * worker; both objects are fixed at construction.
 */
package com.quabevik.aqua.launcher.app.fenrevio;

import android.content.DialogInterface;

import app.cache.DialogUtils;
import app.cache.SequentialWorkExecuter;
import app.dialog.ProgressDialog;

public final class ProgressCancelListener implements DialogInterface.OnCancelListener {
    public final ProgressDialog owner;
    public final SequentialWorkExecuter worker;

    public ProgressCancelListener(ProgressDialog owner, SequentialWorkExecuter worker) {
        this.owner = owner;
        this.worker = worker;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface) {
        ProgressDialog owner = this.owner;
        SequentialWorkExecuter worker = this.worker;
        // Dismissal comes before the worker call, so the dialog closes even if cancelOrAbort
        // throws.
        DialogUtils.dismissDialog(owner);
        worker.cancelOrAbort(true);
    }
}
