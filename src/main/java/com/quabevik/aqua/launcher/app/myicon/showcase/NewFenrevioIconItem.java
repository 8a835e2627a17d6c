package com.quabevik.aqua.launcher.app.myicon.showcase;

import android.view.View;

import com.quabevik.aqua.launcher.model.ImageData;

import java.util.List;

/**
 * One row of one or two themes' icons, each shown as a folder named by the theme's description.
 * An edit-mode tap checks or unchecks the theme before the list's listener counts it.
 */
public class NewFenrevioIconItem extends NewLocalFolderIconItem {
    public static class NewFenrevioIconFolder extends NewLocalFolderIconItemFolder {
        public final String fenrevioId;
        public final String thumbnail;

        public NewFenrevioIconFolder(String fenrevioId, String thumbnail, String description, List<ImageData> icons) {
            super(description, icons);
            this.fenrevioId = fenrevioId;
            this.thumbnail = thumbnail;
        }
    }

    public NewFenrevioIconItem(ListItemContext itemContext, NewFenrevioIconFolder... folders) {
        super(itemContext, folders);
    }

    @Override
    protected void onEditClick(View folderView, NewLocalFolderIconItemFolder folder) {
        folder.editableDatafolder.setChecked(!folder.editableDatafolder.isChecked());
        super.onEditClick(folderView, folder);
    }
}
