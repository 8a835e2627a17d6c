/*
 * Handles a dialog button click in one of two ways. It either hands the list, dialog and button to
 * the previous-items handler, or, for a folder rename, copies the entered title and label choice
 * into the open detail view and the folder, saves them, and refreshes the icon label. The rename
 * path acts only on the positive button.
 */
package com.quabevik.aqua.launcher.app;

import android.content.DialogInterface;

import com.quabevik.aqua.launcher.app.view.folder.FolderDetailView;
import com.quabevik.aqua.launcher.model.Dock;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.view.IconLabelView;

import java.util.List;

import app.ui.listeners.RenameDialog;
import kotlin.jvm.internal.Intrinsics;

/**
 * Shared OK-button listener for two of the home activity's dialogs. Mode decides how payload is cast: 0 expects a List, any
 * other value expects a Folder.
 */
public final class HomeActivityOkClickListener implements DialogInterface.OnClickListener {
    public final int mode;

    public final HomeActivity activity;
    public final Object payload;

    public HomeActivityOkClickListener(HomeActivity homeActivity, Object obj, int i) {
        this.mode = i;
        this.activity = homeActivity;
        this.payload = obj;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                // The button index is passed through unchecked, so any choice about which button
                // counts is left to the companion handler.
                HomeActivityAddPreviousItemDialog.Companion.onPreviousItemsOkClicked(this.activity, (List) this.payload, dialogInterface, i);
                return;
            default:
                HomeActivity homeActivity = this.activity;
                Folder folder = (Folder) this.payload;
                HomeActivity.Companion companion = HomeActivity.Companion;
                Intrinsics.checkNotNullParameter(homeActivity, "this$0");
                Intrinsics.checkNotNullParameter(folder, "$folder");
                Intrinsics.checkNotNullParameter(dialogInterface, "dialog");
                // This cast runs before the button check, so attaching this listener to a dialog
                // that is not a RenameDialog throws ClassCastException for any button, including
                // negative.
                RenameDialog renameDialog = (RenameDialog) dialogInterface;
                if (i == DialogInterface.BUTTON_POSITIVE) {
                    // A null detail view is skipped; the folder model below is updated either way.
                    FolderDetailView folderDetailView = homeActivity.folderDetailView;
                    if (folderDetailView != null) {
                        folderDetailView.setTitle(renameDialog.getInputText().toString());
                    }
                    folder.setTitle(renameDialog.getInputText().toString());
                    folder.setLabelShown(renameDialog.showTextChecked);
                    // The save names just the two fields changed here, title and labelShown.
                    LauncherApplication.HomeSettingsHelper.requireInstance().getItemDao().save(folder, "title", "labelShown");
                    // Dock folders skip the label refresh. Other folders update the icon label
                    // view only when display options exist with fullscreen set, so a desktop
                    // folder with fullscreen false leaves that view as it was.
                    if (!(folder.getParent() instanceof Dock)) {
                        AppSettingsState fenreVioView = homeActivity.workspaceView != null ? homeActivity.workspaceView.displayOptions : null;
                        boolean z = false;
                        if (fenreVioView != null && fenreVioView.fullscreen) {
                            z = true;
                        }
                        if (z) {
                            IconLabelView iconLabelView = homeActivity.iconLabelView;
                            if (iconLabelView != null) {
                                iconLabelView.setLabelEnabled(folder.isLabelShown());
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
