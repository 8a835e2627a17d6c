/*
 * Callback receiving a chosen image and the list row holding it.
 */
package com.quabevik.aqua.launcher.app.wallpaper

import com.quabevik.aqua.launcher.model.ImageData

interface ImageSelectionListener {
    fun onImageSelected(imageData: ImageData, item: WallpaperListItem)
}
