/*
 * Shows the load-images error toast for an import failure from MultipleImageLoaderService, then
 * reloads the list.
 */
package com.quabevik.aqua.launcher.app.wallpaper

class ServiceErrorAction(private val fragment: GalleryWallpaperFragment) : (Exception) -> Unit {

    override fun invoke(it: Exception) {
        fragment.showErrorToast(GalleryWallpaperFragment.ERROR_TYPE_LOAD_IMAGES, it)

        fragment.reload()
    }
}
