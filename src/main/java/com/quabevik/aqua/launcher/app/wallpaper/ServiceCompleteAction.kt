package com.quabevik.aqua.launcher.app.wallpaper

/**
 * Reloads the gallery list when MultipleImageLoaderService finishes importing images.
 */
class ServiceCompleteAction(private val fragment: GalleryWallpaperFragment) : () -> Unit {

    override fun invoke() {
        fragment.reload()
    }
}
