/*
 * When a dialog is cancelled, casts target according to kind: 0 deletes the draft held by a
 * FenrevioUploadFormPanel.DraftStore, and any other value cancels a SequentialWorkExecuter chain.
 * The creator must pair kind with a target of the matching type, or the cast throws
 * ClassCastException.
 */
package com.quabevik.aqua.launcher.app.fenrevio;

import android.content.DialogInterface;
import app.cache.SequentialWorkExecuter;

// Cancel listener shared by two dialogs; kind selects what is cancelled.
public final class DialogCancelListener3 implements DialogInterface.OnCancelListener {
    public final int kind;
    public final Object target;

    public DialogCancelListener3(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        switch (this.kind) {
            case 0:
                FenrevioUploadFormPanel.DraftStore draftStore = (FenrevioUploadFormPanel.DraftStore) this.target;
                draftStore.deleteDraft();
                return;
            // Every kind other than 0 lands here, so 1, 2 or -1 all cancel an executer.
            default:
                SequentialWorkExecuter sequentialWorkExecuter = (SequentialWorkExecuter) this.target;
                sequentialWorkExecuter.cancel();
                return;
        }
    }
}
