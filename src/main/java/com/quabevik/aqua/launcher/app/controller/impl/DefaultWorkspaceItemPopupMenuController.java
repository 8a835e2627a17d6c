package com.quabevik.aqua.launcher.app.controller.impl;

import com.quabevik.aqua.launcher.app.controller.WorkspaceItemPopupMenuController;
import com.quabevik.aqua.launcher.app.view.WorkspaceItemPopup;

/**
 * Each getter builds a new array on every call, so a caller that changes one result does not
 * affect later results. (The Resize entry these lists once began with is gone: PopupMenuItem has
 * no Resize item in this version, and WorkspaceItemPopup's own menus have none either.)
 */
public class DefaultWorkspaceItemPopupMenuController implements
        WorkspaceItemPopupMenuController {

    @Override
    public WorkspaceItemPopup.PopupMenuItem[] getAppWidgetMenuItems() {
        // Widget menus offer no IconChange, CopyNPaste or Edit, only app info and deletion.
        return new WorkspaceItemPopup.PopupMenuItem[] {
            WorkspaceItemPopup.PopupMenuItem.AppInfo,
            WorkspaceItemPopup.PopupMenuItem.Delete
        };
    }

    @Override
    public WorkspaceItemPopup.PopupMenuItem[] getFakeShortcutMenuItems() {
        // Unlike the bindable variant below, plain fake items get no AppInfo entry.
        return new WorkspaceItemPopup.PopupMenuItem[] {
            WorkspaceItemPopup.PopupMenuItem.Delete
        };
    }

    @Override
    public WorkspaceItemPopup.PopupMenuItem[] getFakeWidgetMenuItems() {
        return new WorkspaceItemPopup.PopupMenuItem[]{
            WorkspaceItemPopup.PopupMenuItem.Delete
        };
    }

    @Override
    public WorkspaceItemPopup.PopupMenuItem[] getBindableFakeWidgetMenuItems() {
        // A bindable fake widget adds AppInfo, matching the real widget menu.
        return new WorkspaceItemPopup.PopupMenuItem[]{
            WorkspaceItemPopup.PopupMenuItem.AppInfo,
            WorkspaceItemPopup.PopupMenuItem.Delete
        };
    }

    @Override
    public WorkspaceItemPopup.PopupMenuItem[] getAppMenuItems() {
        // The app and shortcut menus are identical, and so are the dock and folder menus below.
        return new WorkspaceItemPopup.PopupMenuItem[] {
            WorkspaceItemPopup.PopupMenuItem.IconChange,
            WorkspaceItemPopup.PopupMenuItem.CopyNPaste,
            WorkspaceItemPopup.PopupMenuItem.Edit,
            WorkspaceItemPopup.PopupMenuItem.Delete
        };
    }

    @Override
    public WorkspaceItemPopup.PopupMenuItem[] getShortcutMenuItems() {
        return new WorkspaceItemPopup.PopupMenuItem[] {
            WorkspaceItemPopup.PopupMenuItem.IconChange,
            WorkspaceItemPopup.PopupMenuItem.CopyNPaste,
            WorkspaceItemPopup.PopupMenuItem.Edit,
            WorkspaceItemPopup.PopupMenuItem.Delete
        };
    }

    @Override
    public WorkspaceItemPopup.PopupMenuItem[] getDockAppMenuItems() {
        // The dock menus keep icon change, copy-and-paste and edit.
        return new WorkspaceItemPopup.PopupMenuItem[] {
            WorkspaceItemPopup.PopupMenuItem.IconChange,
            WorkspaceItemPopup.PopupMenuItem.CopyNPaste,
            WorkspaceItemPopup.PopupMenuItem.Edit,
            WorkspaceItemPopup.PopupMenuItem.Delete
        };
    }

    @Override
    public WorkspaceItemPopup.PopupMenuItem[] getDockShortcutMenuItems() {
        return new WorkspaceItemPopup.PopupMenuItem[] {
            WorkspaceItemPopup.PopupMenuItem.IconChange,
            WorkspaceItemPopup.PopupMenuItem.CopyNPaste,
            WorkspaceItemPopup.PopupMenuItem.Edit,
            WorkspaceItemPopup.PopupMenuItem.Delete
        };
    }

    @Override
    public WorkspaceItemPopup.PopupMenuItem[] getFolderAppMenuItems() {
        return new WorkspaceItemPopup.PopupMenuItem[] {
            WorkspaceItemPopup.PopupMenuItem.IconChange,
            WorkspaceItemPopup.PopupMenuItem.CopyNPaste,
            WorkspaceItemPopup.PopupMenuItem.Edit,
            WorkspaceItemPopup.PopupMenuItem.Delete
        };
    }

    @Override
    public WorkspaceItemPopup.PopupMenuItem[] getFolderShortcutMenuItems() {
        return new WorkspaceItemPopup.PopupMenuItem[] {
            WorkspaceItemPopup.PopupMenuItem.IconChange,
            WorkspaceItemPopup.PopupMenuItem.CopyNPaste,
            WorkspaceItemPopup.PopupMenuItem.Edit,
            WorkspaceItemPopup.PopupMenuItem.Delete
        };
    }

    @Override
    public WorkspaceItemPopup.PopupMenuItem[] getFakeShortcutInFolderMenuItem() {
        // Inside a folder or dock a fake shortcut can only be deleted.
        return new WorkspaceItemPopup.PopupMenuItem[] {
            WorkspaceItemPopup.PopupMenuItem.Delete
        };
    }

    @Override
    public WorkspaceItemPopup.PopupMenuItem[] getFakeShortcutInDockMenuItem() {
        return new WorkspaceItemPopup.PopupMenuItem[] {
            WorkspaceItemPopup.PopupMenuItem.Delete
        };
    }
}
