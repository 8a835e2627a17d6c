/*
 * Builds the delete popup for a folder header row by passing the delete menu layout to
 * AddMenuPopup. Each of its two entries is tied to a FolderItemCallback method through a lambda
 * and to a log link, and isFolder picks the log section. The callback given to the constructor is
 * kept by the factory and reused for every menu it builds.
 */
package com.quabevik.aqua.launcher.app.wallpaper.popup.factory

import com.quabevik.aqua.launcher.app.wallpaper.GalleryWallpaperFragment.FolderHeaderItem
import com.quabevik.aqua.launcher.app.wallpaper.GalleryWallpaperFragment.FolderHeaderItem.FolderItemCallback
import com.quabevik.aqua.launcher.buzzhome.R
import jp.co.weltalin.android.ult.UltConst.Sec
import jp.co.weltalin.android.ult.UltConst.Slk
import ui.addmenu.AddMenuPopup
import ui.holders.FolderViewHolder

class DeleteImagePopupFactory(private val folderItemCallback: FolderItemCallback) {
    /**
     * The lambdas capture holder, item and isFolder, and holder.itemView is read only when an
     * entry's lambda runs.
     */
    fun createDeleteImageMenu(holder: FolderViewHolder, item: FolderHeaderItem, isFolder: Boolean): AddMenuPopup {
        // The popup takes its context from the row's own view.
        val context = holder.itemView.context
        // The images entry logs IMG_DELETE inside a folder and DELETE otherwise. isFolderDelete
        // follows isFolder rather than being always true.
        return AddMenuPopup(
                context,
                R.layout.popup_wallpaper_delete_menu,
                actions = mapOf<Int, () -> Unit>(
                        R.id.action_images to { folderItemCallback.onSelectForDeletion(holder.itemView, item, isFolder) },
                        R.id.action_folder to { folderItemCallback.onRemoveFolder(holder.itemView, item, isFolder) }
                ),
                linkMapper = mapOf(
                        R.id.action_images to if (isFolder) Slk.IMG_DELETE else Slk.DELETE,
                        R.id.action_folder to Slk.FOLDER_DELETE),
                sec = if (isFolder) Sec.FOLDER else Sec.IMG,
                isFolderDelete = isFolder)

    }

}
