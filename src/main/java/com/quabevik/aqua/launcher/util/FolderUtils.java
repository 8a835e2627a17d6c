package com.quabevik.aqua.launcher.util;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.Folder;

/**
 * The folder size limit: a folder holds at most 100 items, the limit the add and check lists
 * apply too.
 */
public class FolderUtils {
    public static final int MAX_FOLDER_ITEM_COUNT = 100;

    /**
     * True when the folder has no room for one more item.
     */
    public static boolean isOverFolderItem(Folder folder, boolean showToast) {
        return isOverFolderItem(folder.getChildCount(), showToast);
    }

    /**
     * True when itemCount items leave no room for one more; with showToast the user is told so.
     */
    public static boolean isOverFolderItem(int itemCount, boolean showToast) {
        boolean over = itemCount >= MAX_FOLDER_ITEM_COUNT;
        if (over && showToast) {
            LauncherUtils.showToast(LauncherApplication.getInstance(), R.string.folder_items_exceeds_limit);
        }
        return over;
    }
}
