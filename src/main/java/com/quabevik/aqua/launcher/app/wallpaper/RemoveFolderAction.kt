/*
 * Deletes every image of one folder header through removeFolderItems, with
 * RemoveFolderInMyContentAction as the follow-up, and shows the deleted-images snackbar.
 */
package com.quabevik.aqua.launcher.app.wallpaper

import com.quabevik.aqua.launcher.app.wallpaper.GalleryWallpaperFragment.FolderHeaderItem
import com.quabevik.aqua.launcher.buzzhome.R

class RemoveFolderAction(private val fragment: GalleryWallpaperFragment,
                         private val folderItem: FolderHeaderItem
) : () -> Unit {

    override fun invoke() {
        fragment.removeFolderItems(folderItem.getImages(), RemoveFolderInMyContentAction())
        fragment.showSnackbar(R.string.message_snackbar_image_deleteed)
    }
}
