/*
 * Handles a click on a panel preview item in a dialog. The button index is ignored. It commits
 * pending panel changes, notifies the item DAO when one exists, and then reports the stored
 * position to the preview listener, if one is set.
 */
package com.quabevik.aqua.launcher.app.view;

import android.content.DialogInterface;

import com.quabevik.aqua.launcher.app.LauncherApplication;

public final class PreviewItemClickListener implements DialogInterface.OnClickListener {
    public final DesktopPanelsPreview preview;
    public final int position;

    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        DesktopPanelsPreview previewView = this.preview;
        int position = this.position;
        // Changes are applied before the DAO notification and the callback, so both see the
        // committed panels.
        previewView.applyPanelChanges();
        if(LauncherApplication.getInstance2().getItemDao() != null) {
            LauncherApplication.getInstance2().getItemDao().notifyChanged();
        }
        if(previewView.previewListener != null) {
            previewView.previewListener.onPanelClicked(position);
        }
    }

    public PreviewItemClickListener(DesktopPanelsPreview desktopPanelsPreview, int n) {
        this.preview = desktopPanelsPreview;
        this.position = n;
    }
}
