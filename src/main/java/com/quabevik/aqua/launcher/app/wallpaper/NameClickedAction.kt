/*
 * Renames a gallery folder by moving each image stored under the old name to the new one and
 * stamping its update time, then reloads the list.
 */
package com.quabevik.aqua.launcher.app.wallpaper

import com.quabevik.aqua.launcher.app.wallpaper.GalleryWallpaperFragment.FolderHeaderItem
import app.fenrevio.icons.ImageUris

class NameClickedAction(private val fragment: GalleryWallpaperFragment, private val item: FolderHeaderItem
) : (String) -> Unit {

    override fun invoke(newFolderName: String) {
        // Reads the header's folderName at call time; each row is updated one at a time.
        val folderItems = fragment.getIconManager().dao.findByTypesAndFolder(ImageUris.userType, "image", item.folderName)
        for (imageData in folderItems) {
            imageData.containerName = newFolderName
            imageData.dateUpdated = System.currentTimeMillis()
            fragment.getIconManager().dao.update(imageData)
        }
        fragment.reload()
    }
}
