package com.quabevik.aqua.launcher.app.wallpaper.popup.factory

import com.quabevik.aqua.launcher.app.wallpaper.GalleryWallpaperFragment.FolderHeaderItem
import com.quabevik.aqua.launcher.app.wallpaper.GalleryWallpaperFragment.FolderHeaderItem.FolderItemCallback
import com.quabevik.aqua.launcher.buzzhome.R
import jp.co.weltalin.android.ult.UltConst.Sec
import jp.co.weltalin.android.ult.UltConst.Slk
import ui.addmenu.AddMenuPopup
import ui.holders.FolderViewHolder

class AddImagePopupFactory constructor(private val folderItemCallback: FolderItemCallback) {

    /**
     * Each entry in actions has a matching linkMapper entry under the same layout id. The lambdas
     * capture holder and item, so a callback only fires when that menu entry is picked and gets
     * the views captured here.
     */
    fun createAddImageMenu(holder: FolderViewHolder, item: FolderHeaderItem, isFolder: Boolean): AddMenuPopup {
        val context = holder.itemView.context
        // sec picks the log section by isFolder. isFolderDelete is always true for this menu.
        return AddMenuPopup(
                context,
                R.layout.popup_wallpaper_add_menu,
                actions = mapOf<Int, () -> Unit>(
                    R.id.action_images to { folderItemCallback.onAddImages(holder.itemView, item, isFolder) },
                    R.id.action_folder to { folderItemCallback.onAddFolder(holder.itemView, item, isFolder) },
                    R.id.use_system_wallpaper to { folderItemCallback.onAddSystemWallpaper(holder.itemView, item, isFolder) }
                ),
                linkMapper = mapOf(
                    R.id.action_images to Slk.ADD_IMAGE,
                    R.id.action_folder to Slk.ADD_FOLDER,
                    R.id.use_system_wallpaper to Slk.ADD_SYSTEM),
                sec = if (isFolder) Sec.FOLDER else Sec.IMG,
                isFolderDelete = true)
    }
}
