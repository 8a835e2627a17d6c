/*
 * Opens the image picker with no target folder, so picked images join the unnamed group.
 */
package com.quabevik.aqua.launcher.app.wallpaper

class LoadFolderItemsAction(private val fragment: GalleryWallpaperFragment) : () -> Unit {
    override fun invoke() {
        fragment.showFolderChooser(null)
    }
}
