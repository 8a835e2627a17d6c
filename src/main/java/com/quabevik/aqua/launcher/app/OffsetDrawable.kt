/*
 * Wraps a drawable so it is fit-centered into a width-by-height box and drawn shifted down by
 * offsetY pixels. Alpha, color filter and opacity pass through to the wrapped drawable, and its
 * invalidations come back up as this drawable's own.
 */
package com.quabevik.aqua.launcher.app

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import com.quabevik.aqua.launcher.view.ViewUtils

class OffsetDrawable(drawable: Drawable, width: Int, height: Int, private val offsetY: Int) : Drawable(), Drawable.Callback {
    @JvmField val wrapped = drawable

    init {
        // Registering as the callback is what lets invalidateDrawable pass the wrapped drawable's
        // redraw requests on.
        drawable.callback = this

        val drawableWidth = drawable.intrinsicWidth
        val drawableHeight = drawable.intrinsicHeight
        val rect = RectF(0.0f, 0.0f, drawableWidth.toFloat(), drawableHeight.toFloat())
        val matrix = Matrix()
        ViewUtils.setFitCenterMatrix(drawableWidth, drawableHeight, width, height, matrix)
        ViewUtils.mapRectF(matrix, false, rect)

        // roundOut grows the fitted rect to whole pixels, e.g. 10.2 to 20.7 becomes 10 to 21. That
        // result becomes the wrapped drawable's bounds. This wrapper's own bounds are not set
        // here.
        wrapped.bounds = Rect().apply {
            rect.roundOut(this)
        }

    }

    override fun draw(canvas: Canvas) {
        // save and restore keep the translation from reaching later drawing on the same canvas.
        canvas.save()
        canvas.translate(0f, offsetY.toFloat())
        wrapped.draw(canvas)
        canvas.restore()
    }

    override fun setAlpha(alpha: Int) {
        wrapped.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        wrapped.colorFilter = colorFilter
    }

    override fun getOpacity(): Int {
        return wrapped.opacity
    }

    override fun invalidateDrawable(drawable: Drawable) {
        invalidateSelf()
    }

    /**
     * Schedule and unschedule requests from the wrapped drawable are ignored; only invalidation is
     * forwarded.
     */
    override fun scheduleDrawable(drawable: Drawable, runnable: Runnable, l: Long) {
    }

    override fun unscheduleDrawable(drawable: Drawable, runnable: Runnable) {
    }
}
