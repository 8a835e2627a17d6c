/*
 * Pairs a launcher model item with a string tag that classifies it for the floating launcher. The
 * factory picks the tag: every non-CPI item gets TYPE_FLOATING_ITEM, while CPI items are
 * classified by model type and parent.
 */
package com.quabevik.aqua.launcher.app.floatinglauncher;

import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.Folder;
import com.quabevik.aqua.launcher.model.ShortcutItem;

public class FloatingChildItem {
    public static final String TYPE_CPI_APP_ICON = "type_cpi_app_icon";
    public static final String TYPE_CPI_FOLDER_CHILD = "type_cpi_folder_child";
    public static final String TYPE_CPI_FOLDER = "type_cpi_folder";
    public static final String TYPE_WEB_ISHORTCUT = "type_web_shortcut";

    public static final String TYPE_FLOATING_ITEM = "type_floating_item";

    private final AbsItem absItem;
    private final String type;

    public FloatingChildItem(AbsItem absItem, String type) {
        this.absItem = absItem;
        this.type = type;
    }

    public AbsItem getAbsItem() {
        return absItem;
    }

    public String getType() {
        return type;
    }

    public static FloatingChildItem createFloatingChildItem(AbsItem absItem, boolean isCpi) {
        // Stays null for a CPI item that is neither a Folder nor a ShortcutItem.
        String type = null;
        if (isCpi) {
            if (absItem instanceof Folder) {
                type = FloatingChildItem.TYPE_CPI_FOLDER;
            } else if (absItem instanceof ShortcutItem){
                ShortcutItem item = (ShortcutItem) absItem;
                // Parent is checked first, so a shortcut inside a folder is tagged as a folder
                // child even when it is an application.
                if (item.getParent() instanceof Folder) {
                    type = FloatingChildItem.TYPE_CPI_FOLDER_CHILD;
                } else if (item.isApplication() || item.isFake()) {
                    type = FloatingChildItem.TYPE_CPI_APP_ICON;
                } else {
                    // Shortcuts that are neither applications nor fake fall through to the
                    // web-shortcut tag.
                    type = FloatingChildItem.TYPE_WEB_ISHORTCUT;
                }
            }
        } else {
            type = TYPE_FLOATING_ITEM;
        }

        return new FloatingChildItem(absItem, type);
    }
}
