/*
 * Acts as a dialog cancel callback that stops the SequentialWorkExecuter it was given when the
 * dialog is cancelled.
 */
package com.quabevik.aqua.launcher.app.fenrevio;

import android.content.DialogInterface;

import app.cache.SequentialWorkExecuter;

public final class CancelListener implements DialogInterface.OnCancelListener {
    public final int kind;
    public final SequentialWorkExecuter exec;
    public CancelListener(SequentialWorkExecuter sequentialWorkExecuter, int kind) {
        this.kind= kind;
        this.exec = sequentialWorkExecuter;
    }
    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Any kind value, including unknown ones, reaches the same exec.cancel() call.
        switch (kind) {
            case 0:
                exec.cancel();
                return;
            default:
                this.exec.cancel();
                return;
        }
    }
}
