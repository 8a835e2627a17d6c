/*
 * Draws an icon drawable, or a bitmap wrapped in ScaledBitmapDrawable, through IconStyleDrawer
 * into a new bitmap of the drawer's intrinsic size. loadIcon checks the cache under the requested
 * sample size and then under sample size 1. It renders only on a miss, then downsamples and stores
 * the result under the requested key. Folder icons and DefaultIconStyle instances skip both cache
 * lookups. Missing input or a failed draw throws instead of returning null.
 */
package com.quabevik.aqua.launcher.app.iconloader

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Point
import android.graphics.Rect
import android.graphics.drawable.Drawable
import app.folder.FolderIconDrawable
import app.fenrevio.icons.IconUtils
import com.quabevik.aqua.launcher.app.wallpaper.iconstyle.IconStyleCache
import com.quabevik.aqua.launcher.app.wallpaper.iconstyle.IconStyleDrawer
import com.quabevik.aqua.launcher.view.DefaultIconStyle
import com.quabevik.aqua.launcher.view.ScaledBitmapDrawable

class StyledIconLoader(val context: Context) : IconLoaderBase(context) {

    override fun getIconSize(iconURIString: String, anything: Any?): Point {
        val output = Point()
        val iconDrawable: Drawable? = if (anything is Drawable) anything else null
        val bitmapBounds = Rect()
        val ninePatchPadding = Rect()

        IconStyleDrawer(context).getIntrinsicSize(iconDrawable, output)

        return output
    }


    override fun loadIcon(iconURIString: String, width: Int, height: Int, anything: Any?): BitmapResult? {
        val size = getIconSize(iconURIString, anything)
        val originalWidth = size.x
        val originalHeight = size.y
        val sampleSize: Int

        val iconDrawable: Drawable? = if (anything is Drawable) anything else null
        // For these types, cached bitmaps are never read, though the result is still stored by
        // putCachedBitmap below.
        val noCache: Boolean =
            anything is FolderIconDrawable || anything is DefaultIconStyle

        sampleSize = calculateSampleSize(originalWidth, originalHeight, width, height)
        val key = CacheKey(iconURIString, anything, sampleSize)

        var bitmapResult = if (!noCache) getCachedBitmap(key) else null
        if (bitmapResult == null) {
            val fullKey = CacheKey(iconURIString, anything, 1)

            var bm = if (!noCache) getCachedBitmap(fullKey) else null
            if (bm == null) {
                // Created before the drawable check; Bitmap.createBitmap throws
                // IllegalArgumentException if the intrinsic width or height is zero or less.
                bm = Bitmap.createBitmap(originalWidth, originalHeight, Bitmap.Config.ARGB_8888)
                val iconStyleName = IconUtils.getIconStyleName(iconURIString)
                val iconStyleInfo = IconStyleCache.getIconStyle(iconStyleName)
                // Shadows the outer iconDrawable: a Drawable argument is used as is, a Bitmap is
                // wrapped, and anything else stays null and fails the check below.
                val iconDrawable = iconDrawable ?: if (anything is Bitmap) {
                    ScaledBitmapDrawable(anything)
                } else {
                    null
                }
                val canvas = Canvas(bm)
                val outBounds = Rect(0, 0, originalWidth, originalHeight)
                val drawer = IconStyleDrawer(context)
                if (iconDrawable == null)
                    throw IllegalArgumentException("iconDrawable can not be null!!")

                val drawSuccess = drawer.draw(canvas, iconDrawable, iconStyleInfo, outBounds)
                if (!drawSuccess) {
                    throw RuntimeException("styled icon draw failed, of $iconURIString. drawable is $iconDrawable")
                }
            }

            // bm is never null here, so a result is missing only when downsampleBitmap returns
            // null.
            val scaled = downsampleBitmap(bm, sampleSize, 1.5f)
            if (scaled != null) {
                putCachedBitmap(key, scaled)
                bitmapResult = scaled
            }

        }

        return if (bitmapResult != null) BitmapResult(bitmapResult, originalWidth, originalHeight) else null
    }


    override fun loadBitmap(iconURIString: String, anything: Any?): Bitmap? {
        // Passes -1 for both limits, so the sample size is whatever calculateSampleSize gives for
        // -1 × -1.
        val bitmapResult = loadIcon(iconURIString, -1, -1, anything)

        var bitmap: Bitmap? = null
        if (bitmapResult != null) bitmap = bitmapResult.bitmap
        return bitmap
    }
}
