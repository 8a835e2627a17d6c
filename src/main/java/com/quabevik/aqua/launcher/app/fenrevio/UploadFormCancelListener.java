/*
 * Forwards a cancel event to the wrapped upload form panel by calling its cancel. Both values of
 * kind lead to the same call, so kind does not change the behaviour.
 */
package com.quabevik.aqua.launcher.app.fenrevio;

import android.content.DialogInterface;

public final class UploadFormCancelListener implements DialogInterface.OnCancelListener {

    public final FenrevioUploadFormPanel dialog;
    public final int kind;

    public UploadFormCancelListener(FenrevioUploadFormPanel dialog, int kind) {this.dialog = dialog; this.kind = kind;}

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        switch (kind) {
            case 0: {
                dialog.cancel();
                return;
            }
            default: {
                dialog.cancel();
                return;
            }
        }
    }
}
