/*
 * Contract for icon loaders: load an icon within a maximum width and height, report its intrinsic
 * size, or load a whole bitmap.
 */
package com.quabevik.aqua.launcher.app.iconloader

import android.graphics.Bitmap
import android.graphics.Point
import java.io.IOException

interface IconLoader {
    @Throws(IOException::class)
    fun loadIcon(uri: String, maxWidth: Int, maxHeight: Int, iconDrawable: Any?): IconLoaderBase.BitmapResult?;
    fun getIconSize(uri: String, iconDrawable: Any?): Point;
    @Throws(IOException::class)
    fun loadBitmap(uri: String, iconDrawable: Any?): Bitmap?;
}
