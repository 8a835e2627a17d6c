/*
 * Supplies the popup entries for each kind of workspace item (app widget, fake shortcut or widget,
 * app, shortcut) and each place it sits (panel, dock, folder). None of the twelve getters takes an
 * argument, so an implementation fixes each array for its whole category without seeing the
 * particular item.
 */
package com.quabevik.aqua.launcher.app.controller;

import com.quabevik.aqua.launcher.app.view.WorkspaceItemPopup;

/**
 * The entries of the item popup menu, by kind and place of the item.
 */
public interface WorkspaceItemPopupMenuController {
    WorkspaceItemPopup.PopupMenuItem[] getAppWidgetMenuItems();

    WorkspaceItemPopup.PopupMenuItem[] getFakeShortcutMenuItems();

    WorkspaceItemPopup.PopupMenuItem[] getFakeWidgetMenuItems();

    WorkspaceItemPopup.PopupMenuItem[] getBindableFakeWidgetMenuItems();

    WorkspaceItemPopup.PopupMenuItem[] getAppMenuItems();

    WorkspaceItemPopup.PopupMenuItem[] getShortcutMenuItems();

    WorkspaceItemPopup.PopupMenuItem[] getDockAppMenuItems();

    WorkspaceItemPopup.PopupMenuItem[] getDockShortcutMenuItems();

    WorkspaceItemPopup.PopupMenuItem[] getFolderAppMenuItems();

    WorkspaceItemPopup.PopupMenuItem[] getFolderShortcutMenuItems();

    WorkspaceItemPopup.PopupMenuItem[] getFakeShortcutInFolderMenuItem();

    WorkspaceItemPopup.PopupMenuItem[] getFakeShortcutInDockMenuItem();
}
