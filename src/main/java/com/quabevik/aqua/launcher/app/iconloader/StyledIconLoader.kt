package com.quabevik.aqua.launcher.app.iconloader

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.NinePatchDrawable
import app.folder.FolderIconDrawable
import app.fenrevio.icons.IconUtils
import com.quabevik.aqua.launcher.app.wallpaper.iconstyle.IconStyleCache
import com.quabevik.aqua.launcher.app.wallpaper.iconstyle.IconStyleDrawer
import com.quabevik.aqua.launcher.view.AsyncIconDrawable
import com.quabevik.aqua.launcher.view.DefaultIconStyle
import com.quabevik.aqua.launcher.view.ScaledBitmapDrawable
import com.quabevik.aqua.launcher.view.ViewUtils

class StyledIconLoader(val context: Context) : IconLoaderBase(context) {

    override fun getIconSize(iconURIString: String, anything: Any?): Point {
        val output = Point()
        // Anything that is not a Drawable, a Bitmap included, gets the system icon size.
        val iconDrawable: Drawable? = if (anything is Drawable) anything else null
        val bitmapBounds = Rect()
        val ninePatchPadding = Rect()

        synchronized(IconStyleDrawer::class.java) {
            if (IconStyleDrawer.cachedIndex == -1) {
                IconStyleDrawer.cachedIndex =
                    context.resources.getDimensionPixelSize(android.R.dimen.app_icon_size)
            }
        }
        if (iconDrawable == null) {
            output.y = IconStyleDrawer.cachedIndex
            output.x = output.y
        } else {
            output.x = iconDrawable.intrinsicWidth
            output.y = iconDrawable.intrinsicHeight
        }

        return output
    }


    override fun loadIcon(iconURIString: String, width: Int, height: Int, anything: Any?): BitmapResult? {
        val size = getIconSize(iconURIString, anything)
        val originalWidth = size.x
        val originalHeight = size.y
        val sampleSize: Int

        val iconDrawable: Drawable? = if (anything is Drawable) anything else null
        // These two types skip both cache lookups, but the result is still stored under key below.
        val noCache: Boolean =
            anything is FolderIconDrawable || anything is DefaultIconStyle

        sampleSize = calculateSampleSize(originalWidth, originalHeight, width, height)
        val key = CacheKey(iconURIString, anything, sampleSize)

        var bitmapResult = if (!noCache) getCachedBitmap(key) else null
        if (bitmapResult == null) {
            val fullKey = CacheKey(iconURIString, anything, 1)

            var bm = if (!noCache) getCachedBitmap(fullKey) else null
            if (bm == null) {
                // createBitmap throws when either side is 0 or less, for example a drawable with
                // no intrinsic size (-1).
                bm = Bitmap.createBitmap(originalWidth, originalHeight, Bitmap.Config.ARGB_8888)
                val iconStyleName = IconUtils.getIconStyleName(iconURIString)
                val iconStyleInfo = IconStyleCache.getIconStyle(iconStyleName)
                // A Bitmap is wrapped so it is drawn like the other drawables. Any other
                // non-Drawable argument ends in the exception below.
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

                var drawSuccess = false
                if (iconStyleInfo != null) {
                    val iconStyleId = iconStyleInfo.id;
                    val baseDrawable = drawer.loadStyleDrawable(iconStyleId, iconStyleInfo.baseImageFilename)
                    val overlayDrawable = drawer.loadStyleDrawable(iconStyleId, iconStyleInfo.overlayImageFilename)
                    val maskDrawable = drawer.loadStyleDrawable(iconStyleId, iconStyleInfo.maskImageFilename)
                    // Style values are percentages. For example, iconX 50 becomes 0.5 (the icon is
                    // centred halfway across the base bounds), and iconScale 80 becomes 0.8.
                    val iconX = (iconStyleInfo.iconX / 100.0).toFloat()
                    val iconY = (iconStyleInfo.iconY / 100.0).toFloat()
                    val iconScale = (iconStyleInfo.iconScale / 100.0).toFloat()

                    // drawer.bounds and clipBounds are reused on every draw, so they are cleared
                    // before fitRect fills them. baseDrawableBounds is the same Rect as
                    // drawer.bounds, not a copy.
                    drawer.bounds.setEmpty()
                    drawer.clipBounds.setEmpty()
                    val baseDrawableBounds = drawer.bounds
                    if (baseDrawable != null)
                        ViewUtils.fitRect(outBounds, baseDrawable.intrinsicWidth, baseDrawable.intrinsicHeight, 1f, baseDrawableBounds)
                    else
                        baseDrawableBounds.set(outBounds)

                    val maskPaint: Paint?
                    if (maskDrawable is AsyncIconDrawable) maskPaint = maskDrawable.paint2
                    else if (maskDrawable is NinePatchDrawable) maskPaint = maskDrawable.paint
                    else if (maskDrawable is ScaledBitmapDrawable) maskPaint = maskDrawable.paint
                    else maskPaint = null

                    canvas.save()
                    canvas.clipRect(baseDrawableBounds)
                    if (baseDrawable != null)
                        drawer.drawWithoutFlag(canvas, baseDrawable, baseDrawableBounds)

                    ViewUtils.fitRect(baseDrawableBounds, iconDrawable.intrinsicWidth, iconDrawable.intrinsicHeight, 1f, drawer.clipBounds)

                    // Moves the fitted icon's centre onto the iconX/iconY point. For example, base
                    // left 0, width 96, iconX 0.5, clip centreX 40 gives 0 + 48 - 40 = 8.
                    val canvasTranslateX = (baseDrawableBounds.left + (baseDrawableBounds.width() * iconX).toInt() - drawer.clipBounds.centerX())
                    val canvasTranslateY = (baseDrawableBounds.top + (baseDrawableBounds.height() * iconY).toInt() - drawer.clipBounds.centerY())

                    val m = Matrix()
                    // The pre operations act on points in reverse order: shift the icon centre to
                    // the origin, scale, shift back, then translate. Scaling is therefore around
                    // the icon's own centre.
                    m.preTranslate(canvasTranslateX.toFloat(), canvasTranslateY.toFloat())
                    m.preTranslate((drawer.clipBounds.width() / 2).toFloat(), (drawer.clipBounds.height() / 2).toFloat())
                    m.preScale(iconScale, iconScale)
                    m.preTranslate((-drawer.clipBounds.width() / 2).toFloat(), (-drawer.clipBounds.height() / 2).toFloat())

                    if (maskPaint != null) {
                        // Cut the icon with the mask inside an offscreen layer
                        val layer = canvas.saveLayer(baseDrawableBounds.left.toFloat(), baseDrawableBounds.top.toFloat(), baseDrawableBounds.right.toFloat(), baseDrawableBounds.bottom.toFloat(), null)
                        // setMatrix replaces the whole canvas matrix, so m must hold the complete
                        // placement. The mask below is drawn under this same matrix.
                        canvas.setMatrix(m)
                        drawer.drawWithoutFlag(canvas, iconDrawable, drawer.clipBounds)
                        // DST_OUT clears icon pixels wherever the mask is opaque. The mode stays
                        // set on the mask drawable's paint after this call.
                        maskPaint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.DST_OUT))
                        drawer.drawWithoutFlag(canvas, maskDrawable, baseDrawableBounds)
                        canvas.restoreToCount(layer)
                    } else {
                        canvas.save()
                        canvas.setMatrix(m)
                        drawer.drawWithoutFlag(canvas, iconDrawable, drawer.clipBounds)
                        canvas.restore()
                    }

                    if (overlayDrawable != null)
                        drawer.drawWithoutFlag(canvas, overlayDrawable, baseDrawableBounds)
                    // Matches the save before clipRect, removing the base clip.
                    canvas.restore()
                    drawSuccess = true
                }
                // A style name with no IconStyleCache entry throws instead of returning null.
                if (!drawSuccess) {
                    throw RuntimeException("styled icon draw failed, of $iconURIString. drawable is $iconDrawable")
                }
            }

            val scaled = downsampleBitmap(bm, sampleSize, 1.5f)
            if (scaled != null) {
                putCachedBitmap(key, scaled)
                bitmapResult = scaled
            }

        }

        return if (bitmapResult != null) BitmapResult(bitmapResult, originalWidth, originalHeight) else null
    }


    override fun loadBitmap(iconURIString: String, anything: Any?): Bitmap? {
        val bitmapResult = loadIcon(iconURIString, -1, -1, anything)

        var bitmap: Bitmap? = null
        if (bitmapResult != null) bitmap = bitmapResult.bitmap
        return bitmap
    }
}
