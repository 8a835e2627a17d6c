package com.quabevik.aqua.launcher.app.view;

import android.content.DialogInterface;

/**
 * Dismiss listener of the item editor's cancel confirmation (kind 0): the next request builds a
 * new dialog.
 */
public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final Object target;
    public final int kind;

    public DialogDismissListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        switch (kind) {
            case 0:
                ((ItemEditView) target).confirmDialog = null;
                return;
        }
    }
}
