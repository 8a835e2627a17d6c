/*
 * Callback given to each AppliedWallpaperItem in the gallery: it reloads the list, then forwards
 * the image and row to the activity's ImageSelectionListener, if one is set.
 */
package com.quabevik.aqua.launcher.app.wallpaper

import com.quabevik.aqua.launcher.model.ImageData

class FolderItemLoadedAction(private val fragment: GalleryWallpaperFragment
) : (ImageData, WallpaperListItem) -> Unit {

    override fun invoke(imageData: ImageData, wallpaperItem: WallpaperListItem) {
        fragment.reload()
        fragment.imageSelectionListener?.onImageSelected(imageData, wallpaperItem)
    }
}
