/*
 * Handles the copy-panel confirmation dialog for the desktop panels preview. On the positive
 * button it stores true in the screenCopyConfirmSkipped preference if the dialog's checkbox is
 * ticked, copies the panel at the stored position, and then refreshes the upload button. Other
 * buttons do nothing.
 */
package com.quabevik.aqua.launcher.app.view;

import android.content.Context;
import android.content.DialogInterface;

import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;

import app.dialog.AlertController2;

public final class CopyPanelConfirmListener implements DialogInterface.OnClickListener {
    public final DesktopPanelsPreview preview;
    public final Context context;
    public final int position;

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        DesktopPanelsPreview previewView = preview;
        Context context = this.context;
        int position = this.position;
        // The cast runs before the button check, so this listener must only be attached to an
        // AlertController2 dialog, or any click throws ClassCastException.
        AlertController2 alert = (AlertController2)dialogInterface;
        if(n == DialogInterface.BUTTON_POSITIVE) {
            if(alert.checked) {
                LauncherPrefsKeys.screenCopyConfirmSkipped.setValue(context, Boolean.TRUE);
            }

            previewView.copyPanel(position);

            // Copying changes what hasPanelChanges reports, so the upload button is refreshed
            // afterwards.
            previewView.uploadButton.setEnabled(previewView.hasPanelChanges());
        }
    }

    public CopyPanelConfirmListener(DesktopPanelsPreview desktopPanelsPreview,Context context, int n) {
        this.preview = desktopPanelsPreview;
        this.context = context;
        this.position = n;
    }
}
