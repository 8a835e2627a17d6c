/*
 * Binds a row of icon folders into a two-slot layout and routes taps on each slot. Each bound slot
 * carries its folder as a tag, so one shared listener serves both slots. In edit mode the listener
 * calls onEditClick, which subclasses override to change the checked state, and then redraws the
 * selection from that state.
 */
package com.quabevik.aqua.launcher.app.myicon.showcase;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.model.ImageData;

import java.util.ArrayList;
import java.util.List;

/**
 * One row of one or two icon folders, each shown by its first icon and its name. In edit mode a tap
 * goes to the list's listener with the folder as the tapped view's tag; otherwise it opens the
 * folder's icons, and the icon picked there goes to the listener.
 */
public class NewLocalFolderIconItem extends AbsListItem {
    /**
     * Two slots per row, so a row built with more than two folders shows only the first two.
     */
    private static final int[] FOLDER_CONTAINER_IDS = new int[] {
            R.id.itemicon_row_folder_0,
            R.id.itemicon_row_folder_1,
    };

    public static class NewLocalFolderIconItemFolder {
        public final String folderName;
        public final LocalFolderEditableData editableDatafolder;

        public NewLocalFolderIconItemFolder(String folderName, List<ImageData> images) {
            this.folderName = folderName;
            this.editableDatafolder = new LocalFolderEditableData(images);
        }
    }

    private final NewLocalFolderIconItemFolder[] folders;

    public NewLocalFolderIconItem(ListItemContext itemContext, NewLocalFolderIconItemFolder... folders) {
        super(itemContext);
        this.folders = folders;
    }

    public NewLocalFolderIconItemFolder[] getFolders() {
        return folders;
    }

    @Override
    public int getItemLayoutResId() {
        return R.layout.itemicon_list_item_folder_row;
    }

    @Override
    public void onSetupView(View convertView, ViewGroup parent) {
        for (int i = 0; i < FOLDER_CONTAINER_IDS.length; i++) {
            View folderView = convertView.findViewById(FOLDER_CONTAINER_IDS[i]);
            // Unused slots become INVISIBLE rather than GONE, so they keep their space; with one
            // folder, slot 0 is shown and slot 1 is hidden.
            if (i >= folders.length) {
                folderView.setVisibility(View.INVISIBLE);
                continue;
            }
            NewLocalFolderIconItemFolder folder = folders[i];
            folderView.setVisibility(View.VISIBLE);
            // The tag lets the shared folderClickListener find which folder was tapped.
            folderView.setTag(folder);
            ((TextView) folderView.findViewById(R.id.itemicon_folder_title)).setText(folder.folderName);
            List<EditableImageData> images = folder.editableDatafolder.getAllImageData();
            // Only the first image stands for the folder; a folder with no images gets no image
            // set here.
            if (!images.isEmpty())
                fillImageContent(images.get(0), folderView, null, false);
            // Set on every bind because the row view may be reused from another row.
            folderView.setSelected(folder.editableDatafolder.isChecked());
            folderView.setOnClickListener(folderClickListener);
        }
    }

    /**
     * An edit-mode tap: the list's listener checks or unchecks the folder.
     */
    protected void onEditClick(View folderView, NewLocalFolderIconItemFolder folder) {
        // Passes null as the image, unlike the popup's pick path, which passes the chosen icon.
        getItemContext().itemImageClicklistener.onItemClicked(folderView, this, null);
    }

    private final View.OnClickListener folderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            NewLocalFolderIconItemFolder folder = (NewLocalFolderIconItemFolder) v.getTag();
            if (getItemContext().isEditMode()) {
                onEditClick(v, folder);
                // Read back after onEditClick so a state change made there, or by the listener,
                // shows at once.
                v.setSelected(folder.editableDatafolder.isChecked());
            } else {
                // The editable entries are copied into a plain ImageData list for the popup; v is
                // final so the pick callback can report the tapped slot view.
                showAllIconPopups(folder.folderName, new ArrayList<ImageData>(folder.editableDatafolder.getAllImageData()),
                        new ItemIconDetailDialog.OnImageItemClickListener() {
                            @Override
                            public void onImageItemClicked(ImageData itemData) {
                                getItemContext().itemImageClicklistener.onItemClicked(v, NewLocalFolderIconItem.this, itemData);
                            }
                        });
            }
        }
    };
}
