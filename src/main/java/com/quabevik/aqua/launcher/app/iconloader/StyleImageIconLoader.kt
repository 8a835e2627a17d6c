/*
 * Loads the base image of an icon style as the icon. The reported size is always the platform app
 * icon size, computed once into a shared field on IconStyleDrawer. loadIcon looks in the cache
 * under the requested sample size, then under sample size 1, and only then decodes the style's
 * base image file. The downsampled result is cached under the requested key, and loadBitmap goes
 * through loadIcon.
 */
package com.quabevik.aqua.launcher.app.iconloader

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.graphics.Rect
import app.fenrevio.icons.IconUtils
import com.quabevik.aqua.launcher.app.wallpaper.iconstyle.IconStyleCache
import com.quabevik.aqua.launcher.app.wallpaper.iconstyle.IconStyleDrawer
import java.io.File

class StyleImageIconLoader(val context: Context): IconLoaderBase(context) {

    override fun getIconSize(iconURIString: String, anything: Any?): Point {
        val output = Point()
        val bitmapBounds = Rect()
        val ninePatchPadding = Rect()
        synchronized(IconStyleDrawer::class.java) {
            // -1 means not yet computed; the check and the assignment sit under a class-level
            // lock, so only one thread fills the value.
            if (IconStyleDrawer.cachedIndex == -1) {
                IconStyleDrawer.cachedIndex =
                    context.resources.getDimensionPixelSize(android.R.dimen.app_icon_size)
            }
        }
        output.y = IconStyleDrawer.cachedIndex
        // Icons are treated as square: for example, a 144 px app icon size gives 144 × 144.
        output.x = output.y

        return output
    }

    override fun loadIcon(iconURIString: String, width: Int, height: Int, anything: Any?): BitmapResult? {
        val size = getIconSize(iconURIString, anything)
        val originalWidth = size.x
        val originalHeight = size.y
        val sampleSize: Int

        sampleSize = calculateSampleSize(originalWidth, originalHeight, width, height)
        val key = CacheKey(iconURIString, anything, sampleSize)

        var bitmapResult = getCachedBitmap(key)
        if (bitmapResult == null) {
            // Only the sampled key is written below, so this full-size lookup hits only when an
            // earlier call used sample size 1.
            val fullKey = CacheKey(iconURIString, anything, 1)

            var bm = getCachedBitmap(fullKey)
            if (bm == null) {
                val iconStyleName = IconUtils.getIconStyleName(iconURIString)
                val iconStyleInfo = IconStyleCache.getIconStyle(iconStyleName)
                val baseImageFilename = iconStyleInfo?.baseImageFilename
                val styleDir = IconStyleCache.getStyleDir(context, iconStyleName)
                // An unknown style, or one without a base image name, leaves bm null, and loadIcon
                // then returns null.
                if (baseImageFilename != null) {
                    val output = File(styleDir, baseImageFilename)
                    bm = BitmapFactory.decodeFile(output.absolutePath)
                }
            }

            if (bm != null) {
                val scaled = downsampleBitmap(bm, sampleSize, 1.5f)
                if (scaled != null) {
                    putCachedBitmap(key, scaled)
                    bitmapResult = scaled
                }
            }

        }

        // The width and height reported are the unscaled icon size, not the size of the
        // downsampled bitmap.
        return if (bitmapResult != null) BitmapResult(bitmapResult, originalWidth, originalHeight) else null
    }

    override fun loadBitmap(iconURIString: String, anything: Any?): Bitmap? {
        val bitmapResult = loadIcon(iconURIString, -1, -1, anything)

        var bitmap: Bitmap? = null
        if (bitmapResult != null) bitmap = bitmapResult.bitmap
        return bitmap
    }
}
