/*
 * Draws a bitmap scaled to fill the drawable's bounds, with its pixel size as intrinsic size;
 * alpha and color filter changes go to the one Paint used for drawing.
 */
package app.clicks

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable

class BitmapPreviewDrawable(bitmap: Bitmap) : Drawable() {

    val paint = Paint(Paint.FILTER_BITMAP_FLAG)

    val bitmap = bitmap

    val width = bitmap.width
    val height = bitmap.height

    override fun draw(canvas: Canvas) {
        bitmap ?: return
        val bounds = bounds
        canvas.drawBitmap(bitmap, null, bounds, paint)
    }

    override fun getIntrinsicHeight() = height

    override fun getIntrinsicWidth() = width

    /**
     * Always reported as translucent, whatever the bitmap's pixels or current alpha.
     */
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(filter: ColorFilter?) {
        paint.colorFilter = filter
    }
}
