/*
 * Fixed popup menu contents for each kind of workspace item, built as a new array on every call so
 * a caller can change one without affecting later calls. Widgets and bindable fake widgets get app
 * info and delete, and every fake shortcut and plain fake widget gets delete only. Apps and
 * shortcuts on the home screen or in the dock get title, edit, copy and paste, and delete. Folder
 * items get the same entries without edit.
 */
package com.quabevik.aqua.launcher.app.yj;

import com.quabevik.aqua.launcher.app.controller.WorkspaceItemPopupMenuController;
import com.quabevik.aqua.launcher.app.view.WorkspaceItemPopup;

public class YJWorkspaceItemPopupMenuController implements WorkspaceItemPopupMenuController {

    @Override
    public WorkspaceItemPopup.PopupMenuItem[] getAppWidgetMenuItems() {
        // Same two entries as getBindableFakeWidgetMenuItems, while a non-bindable fake widget
        // offers only Delete.
        return new WorkspaceItemPopup.PopupMenuItem[] { WorkspaceItemPopup.PopupMenuItem.AppInfo, WorkspaceItemPopup.PopupMenuItem.Delete };
    }

    @Override
    public WorkspaceItemPopup.PopupMenuItem[] getFakeShortcutMenuItems() {
        // Fake items carry only Delete; fake shortcuts in folders and in the dock get an array
        // with the same single entry.
        return new WorkspaceItemPopup.PopupMenuItem[] { WorkspaceItemPopup.PopupMenuItem.Delete };
    }

    @Override
    public WorkspaceItemPopup.PopupMenuItem[] getFakeWidgetMenuItems() {
        return new WorkspaceItemPopup.PopupMenuItem[] { WorkspaceItemPopup.PopupMenuItem.Delete };
    }

    @Override
    public WorkspaceItemPopup.PopupMenuItem[] getBindableFakeWidgetMenuItems() {
        return new WorkspaceItemPopup.PopupMenuItem[] { WorkspaceItemPopup.PopupMenuItem.AppInfo, WorkspaceItemPopup.PopupMenuItem.Delete };
    }

    @Override
    public WorkspaceItemPopup.PopupMenuItem[] getAppMenuItems() {
        // Home-screen apps, home-screen shortcuts and their dock counterparts share these four
        // entries in this order.
        return new WorkspaceItemPopup.PopupMenuItem[] {
                WorkspaceItemPopup.PopupMenuItem.AppTitle,
                WorkspaceItemPopup.PopupMenuItem.Edit,
                WorkspaceItemPopup.PopupMenuItem.CopyNPaste,
                WorkspaceItemPopup.PopupMenuItem.Delete };
    }

    @Override
    public WorkspaceItemPopup.PopupMenuItem[] getShortcutMenuItems() {
        return new WorkspaceItemPopup.PopupMenuItem[] {
                WorkspaceItemPopup.PopupMenuItem.AppTitle,
                WorkspaceItemPopup.PopupMenuItem.Edit,
                WorkspaceItemPopup.PopupMenuItem.CopyNPaste,
                WorkspaceItemPopup.PopupMenuItem.Delete };
    }

    @Override
    public WorkspaceItemPopup.PopupMenuItem[] getDockAppMenuItems() {
        // Dock apps match home-screen apps entry for entry.
        return new WorkspaceItemPopup.PopupMenuItem[] {
                WorkspaceItemPopup.PopupMenuItem.AppTitle,
                WorkspaceItemPopup.PopupMenuItem.Edit,
                WorkspaceItemPopup.PopupMenuItem.CopyNPaste,
                WorkspaceItemPopup.PopupMenuItem.Delete };
    }

    @Override
    public WorkspaceItemPopup.PopupMenuItem[] getDockShortcutMenuItems() {
        return new WorkspaceItemPopup.PopupMenuItem[] {
                WorkspaceItemPopup.PopupMenuItem.AppTitle,
                WorkspaceItemPopup.PopupMenuItem.Edit,
                WorkspaceItemPopup.PopupMenuItem.CopyNPaste,
                WorkspaceItemPopup.PopupMenuItem.Delete };
    }

    @Override
    public WorkspaceItemPopup.PopupMenuItem[] getFolderAppMenuItems() {
        // Folder contents drop Edit and keep title, copy and paste, and delete.
        return new WorkspaceItemPopup.PopupMenuItem[] {
                WorkspaceItemPopup.PopupMenuItem.AppTitle,
                WorkspaceItemPopup.PopupMenuItem.CopyNPaste,
                WorkspaceItemPopup.PopupMenuItem.Delete };
    }

    @Override
    public WorkspaceItemPopup.PopupMenuItem[] getFolderShortcutMenuItems() {
        return new WorkspaceItemPopup.PopupMenuItem[] {
                WorkspaceItemPopup.PopupMenuItem.AppTitle,
                WorkspaceItemPopup.PopupMenuItem.CopyNPaste,
                WorkspaceItemPopup.PopupMenuItem.Delete };
    }

    @Override
    public WorkspaceItemPopup.PopupMenuItem[] getFakeShortcutInFolderMenuItem() {
        // Fake shortcuts keep Delete as their only entry wherever they sit: directly, in a folder
        // or in the dock.
        return new WorkspaceItemPopup.PopupMenuItem[] { WorkspaceItemPopup.PopupMenuItem.Delete };
    }

    @Override
    public WorkspaceItemPopup.PopupMenuItem[] getFakeShortcutInDockMenuItem() {
        return new WorkspaceItemPopup.PopupMenuItem[] { WorkspaceItemPopup.PopupMenuItem.Delete };
    }

}
