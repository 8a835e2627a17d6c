/*
 * Routes a dialog click by the type fixed at construction. Type 0 moves the upload form to its
 * next step, and any other value launches the homepackbuzz activity through the form. The clicked
 * button index is ignored.
 */
package com.quabevik.aqua.launcher.app.fenrevio;

import android.content.DialogInterface;

public final class FenrevioDialogClickListener implements DialogInterface.OnClickListener {

    public final int type;
    public final FenrevioUploadFormPanel owner;

    public FenrevioDialogClickListener(FenrevioUploadFormPanel fenrevioUploadFormPanel, int n) {
        this.type = n;
        this.owner = fenrevioUploadFormPanel;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        switch (this.type) {
            case 0: {
                this.owner.advanceStep();
                return;
            }
            default: {
                this.owner.launchHomepackbuzzActivity();
                return;
            }
        }
    }
}
