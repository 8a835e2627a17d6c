/*
 * Keeps no check state of its own. The check state sits in the EditableImageData and
 * LocalFolderEditableData objects that the rows hold. Both private helpers rebuild their lists
 * from items on every call, so clearing and selecting always follow the rows the list holds at
 * that moment. Root rows give their icons. Folder rows (NewLocalFolderIconItem folders and
 * NewLocalFolderPanelBGItem) give folder units whose images are added as well.
 */
package com.quabevik.aqua.launcher.app.myicon.showcase;

import android.content.Context;

import com.quabevik.aqua.launcher.model.ImageData;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter of the local icon page: its rows' icons and folders can be checked in edit mode, and
 * the checked icons are the page's selection.
 */
public class EditableListItemAdapter extends ItemIconListFragment.ListItemAdatper implements EditableImageItem {

    @SafeVarargs
    public EditableListItemAdapter(Context context, List<AbsListItem> items, Class<? extends AbsListItem>... itemClasses) {
        super(context, items, itemClasses);
    }

    /**
     * Only these two row types give folder units; every other row type is skipped.
     */
    private List<LocalFolderEditableData> getFolders() {
        List<LocalFolderEditableData> folders = new ArrayList<LocalFolderEditableData>();
        for (AbsListItem item : items) {
            if (item instanceof NewLocalFolderIconItem) {
                for (NewLocalFolderIconItem.NewLocalFolderIconItemFolder folder : ((NewLocalFolderIconItem) item).getFolders())
                    folders.add(folder.editableDatafolder);
            } else if (item instanceof NewLocalFolderPanelBGItem) {
                folders.add(((NewLocalFolderPanelBGItem) item).getEditableData());
            }
        }
        return folders;
    }

    /**
     * Root-row images that are plain ImageData are skipped, because only EditableImageData carries
     * a check state.
     */
    private List<EditableImageData> getAllEditableImageData() {
        List<EditableImageData> images = new ArrayList<EditableImageData>();
        for (AbsListItem item : items) {
            if (item instanceof LocalRootFolderIconsItem) {
                for (ImageData image : ((LocalRootFolderIconsItem) item).getImages()) {
                    if (image instanceof EditableImageData)
                        images.add((EditableImageData) image);
                }
            }
        }
        for (LocalFolderEditableData folder : getFolders())
            images.addAll(folder.getAllImageData());
        return images;
    }

    /**
     * Folder units are cleared first, then every image, which also covers root-row icons. The list
     * is redrawn once at the end.
     */
    public void setAllUnChecked() {
        for (LocalFolderEditableData folder : getFolders())
            folder.setChecked(false);
        for (EditableImageData image : getAllEditableImageData())
            image.setChecked(false);
        notifyDataSetChanged();
    }

    /**
     * A folder holding icon A (editable) and icon B (not editable), checked as a unit, selects
     * only A.
     */
    @Override
    public List<ImageData> getSelectedItems() {
        List<ImageData> selected = new ArrayList<ImageData>();
        for (EditableImageData image : getAllEditableImageData()) {
            if (image.isEditable() && image.isChecked())
                selected.add(image);
        }
        return selected;
    }
}
