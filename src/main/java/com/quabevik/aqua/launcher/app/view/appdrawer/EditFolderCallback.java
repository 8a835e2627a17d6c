/*
 * Finishes the edit-folder popup. On OK the steps run in a fixed order: place the folder in a
 * Panel if needed, refill the panels, save the panel and then the folder through the item DAO,
 * move the checked items, log the save, start dismissing the popup, refresh the list and view
 * model, and last run the caller's callback. On cancel it only closes the popup and logs the
 * cancel.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer;

import android.content.Context;
import android.view.View;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;
import com.quabevik.aqua.launcher.app.view.addeditview.ChildViewFactory;
import com.quabevik.aqua.launcher.app.view.addeditview.ItemCheckAdapter;
import com.quabevik.aqua.launcher.model.AbsItemContainer;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.ItemContainer;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.view.PopupLayerView;
import app.folder.FolderItemMover;
import logging.FolderEditLogger;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;

/**
 * Handles the edit-folder popup's buttons. isOkButton false cancels; true places the folder if needed,
 * saves it and moves the checked items into it.
 */
public final class EditFolderCallback implements ChildViewFactory.ButtonListener {
    public final AllAppsNewView allAppsNewView;
    public final FolderEditLogger editFolderLogger;
    public final Folder folder;
    public final ItemCheckAdapter adapter;
    /**
     * Optional callback that runs last, and only on OK; null skips it.
     */
    public final Function0 onComplete;

    public EditFolderCallback(AllAppsNewView allAppsNewView, FolderEditLogger folderEditLogger, Folder folder, ItemCheckAdapter itemCheckAdapter, Function0 action) {
        this.allAppsNewView = allAppsNewView;
        this.editFolderLogger = folderEditLogger;
        this.folder = folder;
        this.adapter = itemCheckAdapter;
        this.onComplete = action;
    }

    @Override // com.quabevik.aqua.launcher.app.view.addeditview.ChildViewFactory.ButtonListener
    public final void onButtonClick(View v, boolean isOkButton) {
        Panel parentPanel;
        AllAppsNewView allAppsNewView = this.allAppsNewView;
        FolderEditLogger folderEditLogger = this.editFolderLogger;
        Folder folder = this.folder;
        ItemCheckAdapter itemCheckAdapter = this.adapter;
        Function0 action = this.onComplete;
        if (!isOkButton) {
            // Cancel closes the popup at once with dismiss(false), while OK uses startDismiss;
            // both casts need the popup to be a PopupFrame.
            PopupLayerView.Popup popup = allAppsNewView.folderPopup;
            if (popup != null) {
                ((PopupLayerView.PopupFrame) popup).dismiss(false);
            }
            folderEditLogger.logCancel(allAppsNewView.getContext());
            return;
        }
        // Only a folder whose parent is not a Panel gets placed, for example one with no parent
        // yet; a folder already in a panel keeps its place.
        ItemContainer parent = folder.getParent();
        Panel panel = parent instanceof Panel ? (Panel) parent : null;
        if (panel == null) {
            // Placement needs the view model; without it nothing is added and parentPanel takes
            // the value of panel, which is null on this path.
            AppDrawerViewModel appDrawerViewModel = allAppsNewView.viewModel;
            if (appDrawerViewModel != null) {
                Context context2 = allAppsNewView.getContext();
                // The grid size is read from the all-apps preferences at click time.
                Integer numYCells = LauncherPrefsKeys.allAppsGridNumYCells.getValue(context2);
                Integer numXCells = LauncherPrefsKeys.allAppsGridNumXCells.getValue(context2);
                // The new panel is built before the lookup but is used only when allApps has no
                // Panel child.
                Panel newPanel = new Panel();
                // The X cell count is passed first, then Y, as for every other panel.
                newPanel.setGridSize(numXCells, numYCells);
                AbsItemContainer absItemContainer = appDrawerViewModel.getAllApps();
                parentPanel = null;
                if (absItemContainer != null) {
                    Iterable iterable = absItemContainer.children(Panel.class);
                    if (iterable != null) {
                        // The first Panel child found is used, so an existing panel always wins
                        // over the new one.
                        parentPanel = (Panel) CollectionsKt.firstOrNull(iterable);
                    }
                }
                Panel targetPanel = parentPanel;
                if (targetPanel == null) {
                    AbsItemContainer absItemContainer2 = appDrawerViewModel.getAllApps();
                    if (absItemContainer2 != null) {
                        // Index 0 makes the new panel the first child of allApps; if allApps is
                        // null, the panel is still used but is attached to no tree.
                        absItemContainer2.addChildAt(newPanel, 0);
                    }
                    targetPanel = newPanel;
                }
                parentPanel = targetPanel;
                // Index 0 places the folder ahead of the panel's existing items.
                targetPanel.addChildAt(folder, 0);
            } else {
                parentPanel = panel;
            }
        } else {
            parentPanel = panel;
        }
        AppDrawerViewModel appDrawerViewModel2 = allAppsNewView.viewModel;
        if (appDrawerViewModel2 != null) {
            // The refill runs after placement, so the view model sees the folder inside its panel.
            appDrawerViewModel2.refillPanels(allAppsNewView.getContext(), 0);
        }
        // The panel is saved before the folder, and both are saved before moveItems changes what
        // the folder holds.
        LauncherApplication.HomeSettingsHelper.requireInstance().getItemDao().save(parentPanel);
        LauncherApplication.HomeSettingsHelper.requireInstance().getItemDao().save(folder);
        new FolderItemMover().moveItems(folder, itemCheckAdapter.getCheckedItems());
        // getCheckedItems is read twice, once for the move and once for the logged count; with
        // three checked apps the log records 3.
        folderEditLogger.logSave(allAppsNewView.getContext(), itemCheckAdapter.getCheckedItems().size());
        PopupLayerView.Popup popup2 = allAppsNewView.folderPopup;
        if (popup2 != null) {
            ((PopupLayerView.PopupFrame) popup2).startDismiss();
        }
        // The adapter and the list are refreshed after the move, so the new folder membership is
        // shown.
        itemCheckAdapter.notifyDataSetChanged();
        allAppsNewView.refreshList();
        AppDrawerViewModel appDrawerViewModel3 = allAppsNewView.viewModel;
        if (appDrawerViewModel3 != null) {
            appDrawerViewModel3.markLoadComplete();
        }
        // Runs only on OK, after every other step.
        if (action != null) {
            action.invoke();
        }
    }
}
