/*
 * Adds theme-level checking to a panel-background folder: an edit tap flips the whole folder's
 * checked flag before the base class reports it, and the checked backgrounds can be counted.
 */
package com.quabevik.aqua.launcher.app.myicon.showcase;

import android.view.View;

import com.quabevik.aqua.launcher.model.ImageData;

import java.util.List;

/**
 * The panel backgrounds of one theme. An edit-mode tap checks or unchecks them before the list's
 * listener counts the theme.
 */
public class NewFenreVioPanelBGItem extends NewLocalFolderPanelBGItem {
    public final String fenrevioId;
    public final List<String> iconUris;

    public NewFenreVioPanelBGItem(ListItemContext itemContext, String fenrevioId, List<String> iconUris, List<ImageData> backgrounds) {
        super(itemContext, null, backgrounds);
        this.fenrevioId = fenrevioId;
        this.iconUris = iconUris;
    }

    /**
     * Counts checked entries among all of the folder's image data; the result is zero when none is
     * checked or the folder holds none.
     */
    public int getCheckedItemCount() {
        int count = 0;
        for (EditableImageData data : getEditableData().getAllImageData()) {
            if (data.isChecked())
                count++;
        }
        return count;
    }

    @Override
    protected void onEditClick(View folderView) {
        getEditableData().setChecked(!getEditableData().isChecked());
        super.onEditClick(folderView);
    }
}
