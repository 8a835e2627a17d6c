/*
 * Handles the OK and Cancel buttons of the folder edit popup in the all-apps view. Cancel logs the
 * choice and closes the popup without animation. OK stores the folder, and its panel if that is
 * new, then moves the checked items into it, closes the popup, refreshes the views, logs the
 * number saved and runs the optional completion task. Any Throwable along the way is rethrown
 * unchanged.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer;

import android.content.Context;
import android.view.View;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.view.addeditview.ChildViewFactory;
import com.quabevik.aqua.launcher.app.view.addeditview.ItemCheckAdapter;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.view.PopupLayerView;

import java.util.List;
import java.util.Objects;

import app.folder.FolderItemMover;
import logging.FolderEditLogger;

public final class FolderSaveCallback implements ChildViewFactory.ButtonListener {
    public final AllAppsView allAppsView;
    public final Folder folder;
    public final ItemCheckAdapter addEditView;
    public final FolderEditLogger callback;
    public final Context context;
    public final Runnable onComplete;

    public FolderSaveCallback(AllAppsView allAppsView, Folder folder, ItemCheckAdapter addEditView, FolderEditLogger callback, Context context, Runnable onComplete) {
        this.allAppsView = allAppsView;
        this.folder = folder;
        this.addEditView = addEditView;
        this.callback = callback;
        this.context = context;
        this.onComplete = onComplete;
    }

    @Override
    public void onButtonClick(View view, boolean isOk) {
        try {
            AllAppsView allAppsView2 = this.allAppsView;
            Folder folder2 = folder;
            ItemCheckAdapter addEditView2 = addEditView;
            FolderEditLogger callback2 = callback;
            Context context2 = context;
            Runnable onComplete2 = onComplete;
            Objects.requireNonNull(allAppsView2);
            // Cancel saves nothing and leaves the folder's contents as they were.
            if (!isOk) {
                callback2.logCancel(context2);
                ((PopupLayerView.PopupFrame) allAppsView2.folderEditPopup).dismiss(false);
                return;
            }
            // A panel that was never stored has to be saved before the folder inside it
            AbsItem parent2 = (Panel) folder2.getParent();
            if (parent2.getId() == -1) {
                LauncherApplication.getInstance2().getItemDao().save(parent2);
            }
            LauncherApplication.getInstance2().getItemDao().save(folder2);
            // Checked items are read before the popup starts closing and are passed whole to the
            // mover.
            List<AbsItem> checkedList = addEditView2.getCheckedItems();
            new FolderItemMover().moveItems(folder2, checkedList);
            ((PopupLayerView.PopupFrame) allAppsView2.folderEditPopup).startDismiss();
            addEditView2.notifyDataSetChanged();
            // Empty panels are removed after the move, so a panel left with no items by the move
            // is included.
            allAppsView2.removeEmptyPanels();
            allAppsView2.notifyDataChanged();
            // The count logged is the number of checked items; for example three checked apps log
            // 3.
            callback2.logSave(context2, checkedList.size());
            if (onComplete2 != null) {
                onComplete2.run();
            }
        } catch (Throwable thrown) {
            // sneakyThrow never returns; the throw keyword only satisfies the compiler.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions from the item store without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original Throwable, checked or not, is thrown as is.
        throw (T) thrown;
    }
}
