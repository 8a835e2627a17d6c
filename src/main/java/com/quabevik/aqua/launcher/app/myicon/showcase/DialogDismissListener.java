package com.quabevik.aqua.launcher.app.myicon.showcase;

import android.content.DialogInterface;

import com.quabevik.aqua.launcher.app.view.ItemEditView;

/**
 * Dismiss listener of the item editor's cancel confirmation (kind 0: the next request builds a
 * new dialog) and of the icon picker's preview dialog (kind 1: another preview may open).
 */
public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final Object target;
    public final int kind;

    public DialogDismissListener(ItemIconSelectActivity activity) {
        this(activity, 1);
    }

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
            case 1:
                ((ItemIconSelectActivity) target).dialogShown = false;
                return;
        }
    }
}
