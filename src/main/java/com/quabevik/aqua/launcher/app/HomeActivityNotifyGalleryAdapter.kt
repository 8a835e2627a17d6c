/*
 * A stateless singleton callback that tells a gallery wallpaper fragment its adapter data changed.
 */
package com.quabevik.aqua.launcher.app

import com.quabevik.aqua.launcher.app.wallpaper.GalleryWallpaperFragment

internal object HomeActivityNotifyGalleryAdapter : (GalleryWallpaperFragment) -> Unit {
    override fun invoke(wallpaperFragment: GalleryWallpaperFragment) {
        wallpaperFragment.notifyAdapterDataChanged()
    }
}
