/*
 * When a folder dialog closes, refreshes the drag-and-drop app list. It copies the folder's
 * current title into the open folder detail view, if there is one, and then tells the list that
 * its adapter data changed.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer;

import android.content.DialogInterface;

import com.quabevik.aqua.launcher.app.view.folder.FolderDetailView;
import com.quabevik.aqua.launcher.model.Folder;

public final class FolderDialogDismissListener implements DialogInterface.OnDismissListener {
    public final DropDragAppRecyclerView recyclerView;
    public final Folder folder;

    public FolderDialogDismissListener(DropDragAppRecyclerView dropDragAppRecyclerView, Folder folder) {
        this.recyclerView = dropDragAppRecyclerView;
        this.folder = folder;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        DropDragAppRecyclerView dropDragAppRecyclerView = this.recyclerView;
        Folder folder = this.folder;
        FolderDetailView folderDetailView = dropDragAppRecyclerView.folderDetailView;
        if (folderDetailView != null) {
            // The title is read at dismiss time, so any title change made while the dialog was
            // open is shown.
            folderDetailView.setTitle(folder.getTitle());
        }
        // This runs even when no detail view is open, so the list is refreshed on every dismiss.
        dropDragAppRecyclerView.notifyAdapterChanged();
    }
}
