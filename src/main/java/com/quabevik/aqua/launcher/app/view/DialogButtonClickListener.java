/*
 * Handles dialog button clicks with behaviour fixed by an int given at construction: kind 1 leaves
 * the dialog open and every other kind cancels it. Four shared instances cover kinds 0 to 3, so
 * callers can reuse them.
 */
package com.quabevik.aqua.launcher.app.view;

import android.content.DialogInterface;

public final class DialogButtonClickListener implements DialogInterface.OnClickListener {
    public final int kind;

    public static final DialogButtonClickListener footerCancelListener =
            new DialogButtonClickListener(0);
    public static final DialogButtonClickListener headerNoOpListener =
            new DialogButtonClickListener(1);
    public static final DialogButtonClickListener allAppsCancelListener =
            new DialogButtonClickListener(2);
    public static final DialogButtonClickListener defaultCancelListener =
            new DialogButtonClickListener(3);

    public DialogButtonClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The which argument is ignored, so every button behaves alike; values above 3 or below 0
        // fall to the cancelling default.
        switch (kind) {
            case 0:
                dialog.cancel();
                break;
            case 1:
                break;
            case 2:
                dialog.cancel();
                break;
            default:
                dialog.cancel();
                break;
        }
    }
}
