/*
 * Binds one panel-background folder as a single row: its title, up to three preview slots and its
 * checked look, with the whole row as the tap target. Edit-mode taps go through onEditClick, which
 * here only reports the tap and which subclasses override to toggle the check first; the row's
 * selection is then redrawn from the folder's state. Other taps open a popup over every
 * background.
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
 * One folder of panel backgrounds: its name and its first backgrounds. In edit mode a tap goes to
 * the list's listener, which checks the folder as a whole; otherwise it opens all the folder's
 * backgrounds, and the one picked there goes to the listener.
 */
public class NewLocalFolderPanelBGItem extends AbsListItem {
    /**
     * Three preview slots; backgrounds past the third are not previewed but still appear in the
     * popup.
     */
    private static final int[] BG_CONTAINER_IDS = new int[] {
            R.id.itemicon_row_icon_0,
            R.id.itemicon_row_icon_1,
            R.id.itemicon_row_icon_2,
    };

    private final String folderName;
    private final List<ImageData> allBGList;
    private final LocalFolderEditableData editableData;

    public NewLocalFolderPanelBGItem(ListItemContext itemContext, String folderName, List<ImageData> backgrounds) {
        super(itemContext);
        this.folderName = folderName;
        this.editableData = new LocalFolderEditableData(backgrounds);
        // Built after editableData and copied once, so the previews and the popup share this fixed
        // snapshot of the folder's image data.
        this.allBGList = new ArrayList<ImageData>(editableData.getAllImageData());
    }

    public List<ImageData> getAllBGList() {
        return allBGList;
    }

    public LocalFolderEditableData getEditableData() {
        return editableData;
    }

    @Override
    public int getItemLayoutResId() {
        return R.layout.itemicon_list_item_panelbg_folder;
    }

    @Override
    public void onSetupView(View convertView, ViewGroup parent) {
        ((TextView) convertView.findViewById(R.id.itemicon_folder_title)).setText(folderName);
        for (int i = 0; i < BG_CONTAINER_IDS.length; i++) {
            View bgView = convertView.findViewById(BG_CONTAINER_IDS[i]);
            // With two backgrounds, slots 0 and 1 show them and slot 2 turns INVISIBLE, keeping
            // its space.
            if (i < allBGList.size()) {
                bgView.setVisibility(View.VISIBLE);
                fillImageContent(allBGList.get(i), bgView, null);
            } else {
                bgView.setVisibility(View.INVISIBLE);
            }
        }
        // Reset on every bind since the row view may be reused for another folder.
        convertView.setSelected(editableData.isChecked());
        convertView.setOnClickListener(folderClickListener);
    }

    /**
     * An edit-mode tap: the list's listener checks or unchecks the folder.
     */
    protected void onEditClick(View folderView) {
        getItemContext().itemImageClicklistener.onItemClicked(folderView, this, null);
    }

    private final View.OnClickListener folderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (getItemContext().isEditMode()) {
                onEditClick(v);
                // Read after onEditClick so any toggle made there shows at once.
                v.setSelected(editableData.isChecked());
            } else {
                showAllIconPopups(folderName, allBGList, new ItemIconDetailDialog.OnImageItemClickListener() {
                    @Override
                    public void onImageItemClicked(ImageData itemData) {
                        getItemContext().itemImageClicklistener.onItemClicked(v, NewLocalFolderPanelBGItem.this, itemData);
                    }
                });
            }
        }
    };
}
