/*
 * Click handler for the desktop's folder-create dialog. The positive button completes the pending
 * drop and stores the position in the desktopFolderCreateCount preference. It also honours the
 * dialog's checkbox and logs a folder event carrying the folder name.
 */
package com.quabevik.aqua.launcher.app.view;

import android.content.DialogInterface;

import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;

import app.dialog.AlertController2;
import app.quasalio.UltTracker;

import jp.co.weltalin.android.ult.UltConst;

public final class FolderCreateDialogListener implements DialogInterface.OnClickListener {
    public final DesktopView desktop;
    public final int position;
    public final String folderName;
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        final DesktopView desktop = this.desktop;
        final int count = position;
        final String name = folderName;
        // Any button other than the positive one cancels the dialog.
        if (n == DialogInterface.BUTTON_POSITIVE) {
            // The drop is finished before any preference is written or the event is logged.
            desktop.dragController.finishDrop();
            LauncherPrefsKeys.desktopFolderCreateCount.setValue(desktop.getContext(), Integer.valueOf(count));
            // The dialog must be an AlertController2; a checked box sets the ignore-popup
            // preference.
            if (((AlertController2) dialogInterface).checked) {
                LauncherPrefsKeys.ignoreDesktopFolderCreatePopup.setValue(desktop.getContext(), Boolean.TRUE);
            }
            UltTracker.logEventSingle(desktop.getContext(), UltConst.PageType.HOMESCREEN, UltConst.EventName.HOMESCREEN_FOLDER, UltConst.Key.H_FOLDER.getValue(), name);
        }
        else {
            dialogInterface.cancel();
        }
        // Both branches end here, so the desktop's pending dialog reference and showing flag are
        // cleared whichever button was pressed.
        desktop.pendingDialog = null;
        desktop.folderDialogShowing = false;
    }
    
    public FolderCreateDialogListener(final DesktopView desktop, final int position, final String folderName) {
        super();
        this.desktop = desktop;
        this.position = position;
        this.folderName = folderName;
    }
}
