/*
 * Shared stateless click listener that cancels whichever dialog was clicked, so one INSTANCE
 * serves every dialog button that uses it.
 */
package com.quabevik.aqua.launcher.app;

import android.content.DialogInterface;

public final class CancelDialogListener implements DialogInterface.OnClickListener {
    public static final CancelDialogListener INSTANCE = new CancelDialogListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
