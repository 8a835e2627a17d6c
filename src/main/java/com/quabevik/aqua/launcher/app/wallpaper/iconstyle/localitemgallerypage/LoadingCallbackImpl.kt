/*
 * Builds the flat item list for the local image gallery once, at construction: an add button, then
 * a header and rows for images without a folder name, then a header and rows for each folder name
 * returned by repository.dao. loadItems returns that same list. All folder headers share one
 * callback. A trash tap opens FolderGalleryDialog. Expanding or collapsing a folder splices its
 * rows into the RecyclerView adapter's list right after the header and notifies the matching
 * range. onChanged is handed to both dialogs so the host can refresh.
 */
package com.quabevik.aqua.launcher.app.wallpaper.iconstyle.localitemgallerypage

import app.quasalio.UltTracker
import android.content.Context
import android.view.View
import androidx.fragment.app.LoadingCallback
import androidx.recyclerview.widget.RecyclerView
import com.quabevik.aqua.launcher.app.myicon.showcase.ItemIconSelectActivity
import com.quabevik.aqua.launcher.app.wallpaper.FolderType
import com.quabevik.aqua.launcher.model.ImageData
import app.fenrevio.icons.IconManager
import app.fenrevio.icons.ImageUris
import imageloader.IconImageLoader
import jp.co.weltalin.android.ult.UltConst
import ui.ToastUtils

class LoadingCallbackImpl(
    recyclerView: RecyclerView,
    private val context: Context,
    private val permissionManager: IconImageLoader,
    private val repository: IconManager,
    private val imageLoader: ItemContext,
    private val activity: ItemIconSelectActivity?,
    private val usedListIcon: List<String>,
    private val onChanged: () -> Unit
) : LoadingCallback() {

    /**
     * Filled completely in init; each FolderItem is immediately followed by its GroupRowLocalItem
     * rows.
     */
    private val items = mutableListOf<ItemModel>()
    private val folderItemCallback = object : FolderItem.Callback {
        override fun onTrashButtonClicked(folderView: View, folder: FolderItem, fromUsedGallery: Boolean) {
            UltTracker.logClick(
                context,
                UltConst.PageType.ICON_EDIT,
                UltConst.Sec.GALLERY,
                UltConst.Slk.TRASH
            )
            // Only GroupRowLocalItem children hold images; a folder whose rows yield no images
            // opens no dialog.
            val removableIconList = mutableListOf<ImageData>()
            for (item in folder.childItems) {
                if (item is GroupRowLocalItem) {
                    removableIconList.addAll(item.images)
                }
            }
            if (removableIconList.isEmpty()) {
                return
            }
            // Without a host activity the tap does nothing beyond logging. Container id 0 adds the
            // dialog without placing it in a view.
            activity?.apply {
                val dialog = FolderGalleryDialog()
                dialog.childItems = folder.childItems
                dialog.usedListIcon = folder.usedListIcon
                dialog.fromUsedGallery = fromUsedGallery
                dialog.onChanged = {
                    onChanged.invoke()
                }
                dialog.onItemDeleted = { stringRes ->
                    ToastUtils.showError(folderView, stringRes)
                }

                supportFragmentManager.beginTransaction()
                    .add(0, dialog, "FolderGalleryDialog")
                    .commit()
            }
        }

        override fun onChildrenAdded(
            folderView: View,
            folder: FolderItem,
            children: List<ItemModel>
        ) {
            (recyclerView.adapter as? ItemAdapterBase)?.apply {
                // Inside apply, this.items is the adapter's list, not this class's items. Rows go
                // right after the header: a header at adapter position 3 gets its first child at
                // 4.
                val position = recyclerView.getChildAdapterPosition(folderView) + 1
                this.items.addAll(position, children)
                notifyItemRangeInserted(position, children.size)
            }
        }

        override fun onChildrenRemoved(
            folderView: View,
            folder: FolderItem,
            children: List<ItemModel>
        ) {
            (recyclerView.adapter as? ItemAdapterBase)?.apply {
                val position = recyclerView.getChildAdapterPosition(folderView) + 1
                val endPosition = position + children.size
                // An empty children list gives endPosition equal to position, so nothing is
                // cleared and a zero-length range is notified. Removal expects the rows to sit in
                // one run after the header, as onChildrenAdded placed them.
                if (endPosition > position) {
                    this.items.subList(position, endPosition).clear()
                }
                notifyItemRangeRemoved(position, children.size)
            }
        }

    }

    init {
        // The add button always comes first. Its first lambda imports gallery images through the
        // activity and toasts the returned message as an error or an info message; its second
        // opens GalleryBucketDialog when the view gains focus.
        items.add(
            AddButtonItem(
                imageLoader,
                {
                    activity?.let { activity ->
                        activity.importGalleryImages { stringRes, isError ->
                            if (isError) {
                                ToastUtils.showError(it, stringRes)
                            } else {
                                ToastUtils.showMessage(it, stringRes)
                            }
                        }
                    }
                },
                { view, hasFocus ->
                    if (hasFocus) {
                        activity?.supportFragmentManager?.let { manager ->
                            val dialog = GalleryBucketDialog()
                            dialog.onDismissed = onChanged
                            dialog.onItemSelected = { stringRes, isError ->
                                if (isError) {
                                    ToastUtils.showError(view, stringRes)
                                } else {
                                    ToastUtils.showMessage(view, stringRes)
                                }
                            }
                            manager.beginTransaction()
                                .add(0, dialog, "GalleryBucketDialog")
                                .commit()
                        }
                    }
                }
            )
        )

        // Images with no folder name form the first folder, which is left out when there are none.
        loadFolderItems(
            folderType = FolderType.LocalImage,
            folderName = null,
            targetList = items
        )

        val folderNames = repository.dao.getAllFolderNameByContentType(
            ImageUris.userType,
            "image"
        )

        folderNames.forEach { folderName ->
            loadFolderItems(
                folderType = FolderType.Folder,
                folderName = folderName,
                targetList = items
            )
        }
    }

    /**
     * Reads one folder's images, packs them into rows of five and appends a header plus its rows
     * to targetList. For 12 images the rows hold 5, 5 and 2, and only the third row gets isLast =
     * true.
     */
    private fun loadFolderItems(folderType: FolderType, folderName: String?, targetList: MutableList<ItemModel>) {
        val items = mutableListOf<ItemModel>()
        val tempList = mutableListOf<ImageData>()
        repository.dao.findByTypesAndFolder(
            ImageUris.userType,
            "image",
            folderName
        ).forEach { iconData ->
            tempList.add(iconData)

            // Icons are grouped into rows of five
            if (tempList.size == 5) {
                items.add(
                    GroupRowLocalItem(
                        context,
                        imageLoader,
                        tempList.toTypedArray()
                    ) { item ->
                        activity?.showIconDialog(item)
                    }
                )
                tempList.clear()
            }
        }
        // Adds the last, partly filled row, if there is one.
        if (tempList.isNotEmpty()) {
            items.add(
                GroupRowLocalItem(
                    context,
                    imageLoader,
                    tempList.toTypedArray()
                ) { item ->
                    activity?.showIconDialog(item)
                }
            )
            tempList.clear()
        }
        if (items.isNotEmpty()) {
            val folder = FolderItem(
                imageLoader,
                items,
                folderType,
                folderName,
                usedListIcon,
                folderItemCallback
            )
            // Every entry here is a GroupRowLocalItem, so the cast holds; isLast marks only the
            // folder's final row.
            items.forEachIndexed { index, item ->
                (item as GroupRowLocalItem).isLast = index == items.size - 1
            }
            targetList.add(folder)
            targetList.addAll(items)
        }
    }

    override fun loadItems(): List<ItemModel> {
        // Returns the list built in init itself, so later calls do not pick up new database
        // contents.
        return items
    }

}
