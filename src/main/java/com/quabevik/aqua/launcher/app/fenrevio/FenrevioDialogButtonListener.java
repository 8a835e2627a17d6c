/*
 * Routes a dialog button click by the type fixed at construction. Type 1 sends a one-shot Unit
 * event through the upload form's PackActionViewModel, and every other type cancels the form.
 */
package com.quabevik.aqua.launcher.app.fenrevio;

import android.content.DialogInterface;

import kotlin.Unit;
import oneshot.SingleUseValue;
import app.fenrevio.viewmodel.PackActionViewModel;

public final class FenrevioDialogButtonListener implements DialogInterface.OnClickListener {

    public final int type;
    public final FenrevioUploadFormPanel owner;

    public FenrevioDialogButtonListener(FenrevioUploadFormPanel fenrevioUploadFormPanel, int n) {
        this.type = n;
        this.owner = fenrevioUploadFormPanel;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        // The button index the dialog passes in is not consulted; only the constructor's type
        // decides.
        switch (this.type) {
            case 0: {
                this.owner.cancel();
                return;
            }
            case 1: {
                PackActionViewModel viewModel = this.owner.getUploadViewModel();
                // With no view model, the click does nothing.
                if (viewModel != null) {
                    viewModel.actionEvent.setValue(new SingleUseValue<>(Unit.INSTANCE));
                }
                return;
            }
            default: {
                this.owner.cancel();
                return;
            }
        }
    }
}
