package com.quabevik.aqua.launcher.app.wallpaper.iconstyle.localitemgallerypage

import android.content.Context
import android.content.ContextWrapper
import imageloader.IconImageLoader

/**
 * What the items of a gallery page share: the page's context and the loader of their images.
 */
class ItemContext(context: Context) : ContextWrapper(context) {
    val imageLoader = IconImageLoader()
}
