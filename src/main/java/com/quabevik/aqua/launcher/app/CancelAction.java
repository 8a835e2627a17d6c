/*
 * Serves as one DialogInterface.OnCancelListener for several dialogs, where kind picks how target
 * is cast and what cancelling does: log a click, interrupt a thread, cancel an upload form panel,
 * or cancel a sequential worker.
 */
package com.quabevik.aqua.launcher.app;

import android.content.DialogInterface;

import com.quabevik.aqua.launcher.app.fenrevio.FenrevioUploadFormPanel;

import app.cache.SequentialWorkExecuter;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import app.quasalio.UltTracker;

/**
 * The collection of simple OnCancelListener implementations
 */
public final class CancelAction implements DialogInterface.OnCancelListener {
    /**
     * Must be chosen together with the target's runtime type; a mismatched pair throws
     * ClassCastException only when the dialog is cancelled, not at construction.
     */
    public final int kind;
    public final Object target;

    public CancelAction(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        switch (kind) {
            case 0:
                {
                    HomeActivity this$0 = (HomeActivity) target;
                    // 16 is the mask of the defaulted last argument
                    UltTracker.logClickWithDefaults(this$0, UltConst.PageType.HOMESCREEN,
                            UltConst.Sec.BUZZHOME_WIDGET_SUGGEST_FROM_FAKE, UltConst.Slk.CANCEL, null, 16);
                    return;
                }
            case 1:
                ((Thread) target).interrupt();
                return;
            case 2:
                {
                    FenrevioUploadFormPanel this$0 = (FenrevioUploadFormPanel) target;
                    this$0.cancel();
                    return;
                }
            // Kind 3 and any other unmatched value treat target as a SequentialWorkExecuter.
            default:
                {
                    SequentialWorkExecuter sequentialWorker = (SequentialWorkExecuter) target;
                    sequentialWorker.cancel();
                    return;
                }
        }
    }
}
