/*
 * Composites a styled icon from a base image, the app icon scaled and placed inside it, an
 * optional mask cut and an overlay on top. Every draw call decodes the style images again from the
 * style's cache directory through loadStyleDrawable, and each image is painted through
 * drawWithoutFlag. draw reuses this instance's bounds and clipBounds rects as scratch space, so
 * calls on one instance must not overlap. getIntrinsicSize falls back to the system app icon size,
 * which is read once into the companion's cachedIndex and shared by all instances.
 */
package com.quabevik.aqua.launcher.app.wallpaper.iconstyle

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.NinePatchDrawable
import com.quabevik.aqua.homepackbuzz.client.api.response.IconStyleInfo
import com.quabevik.aqua.launcher.view.AsyncIconDrawable
import com.quabevik.aqua.launcher.view.ScaledBitmapDrawable
import com.quabevik.aqua.launcher.view.ViewUtils
import java.io.File
import java.io.FileInputStream
import logging.ErrorLogger

class IconStyleDrawer(val context: Context) {
    val bounds = Rect()
    val clipBounds = Rect()

    fun loadStyleDrawable(styleId: String?, fileName: String?): Drawable? {
        // A style without this image passes a null name and gets null. A null styleId throws
        // inside the try and is reported, which also gives null, as does a file that fails to
        // decode.
        fileName ?: return null
        var bitmap: Bitmap? = null
        try {
            val dir = IconStyleCache.getStyleDir(context, styleId!!)
            val fis = FileInputStream(File(dir, fileName))
            bitmap = fis.use { BitmapFactory.decodeStream(it) }
            fis.close()
        } catch (thr: Throwable) {
            ErrorLogger.reportError(thr)
        }
        return bitmap?.let(::ScaledBitmapDrawable)
    }

    fun drawWithoutFlag(canvas: Canvas, drawable: Drawable?, bounds: Rect) {
        drawable ?: return
        // AsyncIconDrawable loading is switched off only for this one draw and then set back to
        // its earlier value; the bounds set on the drawable stay as they are.
        var enabled = false
        if (drawable is AsyncIconDrawable) {
            enabled = drawable.loadEnabled
            drawable.loadEnabled = false
        }
        drawable.bounds = bounds
        drawable.draw(canvas)
        if (drawable is AsyncIconDrawable) {
            drawable.loadEnabled = enabled
        }
    }

    /**
     * The size a styled icon is drawn at: the drawable's intrinsic size, or the system icon size
     * when there is no drawable.
     */
    fun getIntrinsicSize(iconDrawable: Drawable?, output: Point) {
        synchronized(IconStyleDrawer::class.java) {
            // -1 means the size has not been read yet; the class lock keeps instances from reading
            // it at the same time.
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
    }

    /**
     * Draws iconDrawable in the style (base, masked icon, overlay) into outBounds of canvas. Returns
     * false, drawing nothing, when there is no style or no drawable.
     */
    fun draw(canvas: Canvas, iconDrawable: Drawable?, iconStyleInfo: IconStyleInfo?, outBounds: Rect): Boolean {
        if (iconStyleInfo == null || iconDrawable == null) return false
        val drawer = this
        val iconStyleId = iconStyleInfo.id;
        val baseDrawable = drawer.loadStyleDrawable(iconStyleId, iconStyleInfo.baseImageFilename)
        val overlayDrawable = drawer.loadStyleDrawable(iconStyleId, iconStyleInfo.overlayImageFilename)
        val maskDrawable = drawer.loadStyleDrawable(iconStyleId, iconStyleInfo.maskImageFilename)
        // Style values are percentages: iconX 50 becomes 0.5, the horizontal middle of the base
        // bounds, and iconScale 100 keeps the icon at its fitted size.
        val iconX = (iconStyleInfo.iconX / 100.0).toFloat()
        val iconY = (iconStyleInfo.iconY / 100.0).toFloat()
        val iconScale = (iconStyleInfo.iconScale / 100.0).toFloat()

        drawer.bounds.setEmpty()
        drawer.clipBounds.setEmpty()
        val baseDrawableBounds = drawer.bounds
        // Without a base image, the icon is laid out in the whole of outBounds.
        if (baseDrawable != null)
            ViewUtils.fitRect(outBounds, baseDrawable.intrinsicWidth, baseDrawable.intrinsicHeight, 1f, baseDrawableBounds)
        else
            baseDrawableBounds.set(outBounds)

        // The mask's paint carries the xfermode; a mask of any other type, or no mask, leaves
        // maskPaint null and the icon is drawn unmasked.
        val maskPaint: Paint?
        if (maskDrawable is AsyncIconDrawable) maskPaint = maskDrawable.paint2
        else if (maskDrawable is NinePatchDrawable) maskPaint = maskDrawable.paint
        else if (maskDrawable is ScaledBitmapDrawable) maskPaint = maskDrawable.paint
        else maskPaint = null

        canvas.save()
        // The clip keeps a scaled or shifted icon inside the base bounds; the restore at the end
        // of the method removes it.
        canvas.clipRect(baseDrawableBounds)
        if (baseDrawable != null)
            drawer.drawWithoutFlag(canvas, baseDrawable, baseDrawableBounds)

        ViewUtils.fitRect(baseDrawableBounds, iconDrawable.intrinsicWidth, iconDrawable.intrinsicHeight, 1f, drawer.clipBounds)

        // The shift moves the icon's center onto the style point. Example: base left 0, width 200
        // and iconX 0.25 give 50, and with clipBounds centered at x 100 the shift is -50.
        val canvasTranslateX = (baseDrawableBounds.left + (baseDrawableBounds.width() * iconX).toInt() - drawer.clipBounds.centerX())
        val canvasTranslateY = (baseDrawableBounds.top + (baseDrawableBounds.height() * iconY).toInt() - drawer.clipBounds.centerY())

        val m = Matrix()
        // Pre-calls apply to points in reverse order: the icon's center is moved to the origin,
        // scaled, moved back and then shifted, so the scaling happens about the icon's own center.
        m.preTranslate(canvasTranslateX.toFloat(), canvasTranslateY.toFloat())
        m.preTranslate(drawer.clipBounds.centerX().toFloat(), drawer.clipBounds.centerY().toFloat())
        m.preScale(iconScale, iconScale)
        m.preTranslate((-drawer.clipBounds.centerX()).toFloat(), (-drawer.clipBounds.centerY()).toFloat())

        if (maskPaint != null) {
            // Cut the icon with the mask inside an offscreen layer
            val layer = canvas.saveLayer(baseDrawableBounds.left.toFloat(), baseDrawableBounds.top.toFloat(), baseDrawableBounds.right.toFloat(), baseDrawableBounds.bottom.toFloat(), null)
            // concat applies m on top of the current canvas matrix. The mask below is
            // drawn under this same matrix.
            canvas.concat(m)
            drawer.drawWithoutFlag(canvas, iconDrawable, drawer.clipBounds)
            // DST_OUT keeps layer pixels only where the mask is transparent, so opaque mask areas
            // erase the icon. The paint belongs to a drawable loaded during this call.
            maskPaint.setXfermode(PorterDuffXfermode(PorterDuff.Mode.DST_OUT))
            drawer.drawWithoutFlag(canvas, maskDrawable, baseDrawableBounds)
            // Restoring the layer composites the cut icon onto the canvas above the base.
            canvas.restoreToCount(layer)
        } else {
            canvas.save()
            canvas.concat(m)
            drawer.drawWithoutFlag(canvas, iconDrawable, drawer.clipBounds)
            canvas.restore()
        }

        if (overlayDrawable != null)
            // The overlay is drawn outside the icon's matrix, on the base bounds and above the
            // icon.
            drawer.drawWithoutFlag(canvas, overlayDrawable, baseDrawableBounds)
        canvas.restore()
        // Returns true even when the base, mask or overlay image is missing.
        return true
    }

    companion object {
        /**
         * The system app icon size in pixels, or -1 until getIntrinsicSize first reads it.
         */
        @JvmField
        var cachedIndex = -1
    }
}
