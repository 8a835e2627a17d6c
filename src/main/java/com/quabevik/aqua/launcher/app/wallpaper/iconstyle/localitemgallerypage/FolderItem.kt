package com.quabevik.aqua.launcher.app.wallpaper.iconstyle.localitemgallerypage

import android.view.View
import android.widget.TextView
import com.quabevik.aqua.launcher.app.wallpaper.FolderType
import com.quabevik.aqua.launcher.buzzhome.R

/**
 * The header of a folder of stored images. A tap folds its rows away or shows them again; the
 * trash button offers to remove the folder's images.
 */
class FolderItem(
    val itemContext: ItemContext,
    val childItems: List<ItemModel>,
    val folderType: FolderType,
    val folderName: String?,
    val usedListIcon: List<String>,
    val callback: Callback
) : ItemModel() {
    interface Callback {
        fun onTrashButtonClicked(folderView: View, folder: FolderItem, fromUsedGallery: Boolean)
        fun onChildrenAdded(folderView: View, folder: FolderItem, children: List<ItemModel>)
        fun onChildrenRemoved(folderView: View, folder: FolderItem, children: List<ItemModel>)
    }

    /** The rows follow the header when the page is made. */
    var expanded = true

    override val layoutResId: Int = R.layout.local_gallery_folder_item

    override fun bind(view: View) {
        view.findViewById<TextView>(R.id.local_gallery_folder_name).text =
            if (folderType == FolderType.Folder && folderName != null) folderName
            else itemContext.getString(R.string.itemicon_gallery_folder_etc)
        view.setOnClickListener {
            expanded = !expanded
            if (expanded) callback.onChildrenAdded(view, this, childItems)
            else callback.onChildrenRemoved(view, this, childItems)
        }
        view.findViewById<View>(R.id.local_gallery_folder_trash).setOnClickListener {
            callback.onTrashButtonClicked(view, this, false)
        }
    }
}
