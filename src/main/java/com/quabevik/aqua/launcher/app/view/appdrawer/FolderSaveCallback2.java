/*
 * Handles the two buttons of the folder edit popup for one folder. On positive it makes sure the
 * folder sits in a panel, saves the panel and the folder, moves the checked items into the folder,
 * closes the popup, refreshes both adapters and finally runs the optional done callback. On
 * negative it only closes the popup. The first save also sets the folder-save hint flag, which
 * AppDrawerTask resets to false while dragging.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer;

import android.content.Context;
import android.view.View;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;
import com.quabevik.aqua.launcher.app.view.addeditview.ChildViewFactory;
import com.quabevik.aqua.launcher.app.view.addeditview.ItemCheckAdapter;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.ItemContainer;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.view.PopupLayerView;
import com.quabevik.common.util.PrefsHelper;

import app.folder.FolderItemMover;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class FolderSaveCallback2 implements ChildViewFactory.ButtonListener {
    public final DropDragAppRecyclerView recycler;
    public final Folder folder;
    public final ItemCheckAdapter adapter;
    public final Function0 callback;

    @Override
    public final void onButtonClick(View view, boolean positive) {
        try {
            DropDragAppRecyclerView recyclerView = recycler;
            Folder targetFolder = folder;
            ItemCheckAdapter checkAdapter = adapter;
            Function0 doneCallback = callback;
            Intrinsics.checkNotNullParameter(recyclerView, "this$0");
            Intrinsics.checkNotNullParameter(targetFolder, "$folder");
            Intrinsics.checkNotNullParameter(checkAdapter, "$adapter");

            if (positive) {
                ItemContainer parent = targetFolder.getParent();
                Panel panel;

                if (parent instanceof Panel) {
                    panel = (Panel)parent;
                } else {
                    panel = null;
                }

                // A folder whose parent is not a Panel gets one from the view model, which finds
                // or creates it for this folder; with no view model, panel stays null.
                if (panel == null) {
                    AppDrawerViewModel viewModel = recyclerView.viewModel;
                    if (viewModel != null) {
                        Context context = recyclerView.getContext();
                        Intrinsics.checkNotNullExpressionValue(context, "context");
                        panel = viewModel.findOrCreatePanel(context, targetFolder);
                    }
                }

                LauncherApplication.HomeSettingsHelper.requireInstance().getItemDao().save(panel);
                LauncherApplication.HomeSettingsHelper.requireInstance().getItemDao().save(targetFolder);

                FolderItemMover mover = new FolderItemMover();
                mover.moveItems(targetFolder, checkAdapter.getCheckedItems());

                PopupLayerView.Popup popup = recyclerView.folderEditPopup;
                if (popup != null) {
                    PopupLayerView.PopupFrame popupFrame = (PopupLayerView.PopupFrame) popup;
                    popupFrame.startDismiss();
                }

                // Both the check list and the recycler are refreshed so that each shows the items
                // after the move.
                checkAdapter.notifyDataSetChanged();
                recyclerView.notifyAdapterChanged();

                PrefsHelper.BoolKey hintShown = LauncherPrefsKeys.folderSaveHintShown;
                // Only while the stored flag is false does a save set it and turn dragging on;
                // later saves skip this until the flag is reset to false.
                if (!hintShown.getValue(recyclerView.getContext())) {
                    hintShown.setValue(recyclerView.getContext(), true);
                    recyclerView.setDragging(true);
                }

                AppDrawerViewModel viewModel2 = recyclerView.viewModel;
                if (viewModel2 != null) {
                    viewModel2.markLoadComplete();
                }

                // The done callback is optional and runs last, after the view model is marked as
                // loaded.
                if (doneCallback != null) {
                    doneCallback.invoke();
                }
            } else {
                PopupLayerView.Popup popup = recyclerView.folderEditPopup;
                if (popup != null) {
                    PopupLayerView.PopupFrame popupFrame = (PopupLayerView.PopupFrame) popup;
                    popupFrame.dismiss(false);
                }
            }
        } catch (Throwable thrown) {
            // rethrow never returns normally; the outer throw only marks this path as ending. Its
            // type parameter is inferred as RuntimeException, so the caught Throwable, checked or
            // not, propagates unchanged without being wrapped or declared.
            throw rethrow(thrown);
        }
    }

    public FolderSaveCallback2(DropDragAppRecyclerView recycler, Folder folder, ItemCheckAdapter adapter, Function0 callback) {
        this.recycler = recycler;
        this.folder = folder;
        this.adapter = adapter;
        this.callback = callback;
    }

    // Rethrows checked exceptions from the calls above without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
