/*
 * Draws an app icon's bitmap tinted by multiplying it with a color resource, and takes its
 * intrinsic size from the wrapped icon. Only an ApplicationData.AppIconDrawable is used. Any other
 * drawable, or null, leaves iconDrawable null, so nothing is drawn and the size falls back to the
 * Drawable defaults.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.ApplicationData

class HiddenIconDrawable(drawable: Drawable?, context: Context) : Drawable() {

    val iconDrawable = drawable as? ApplicationData.AppIconDrawable
    val paint = Paint()

    init {
        // MULTIPLY scales each pixel's channels by the color's channels. The filter is fixed here
        // and is not changed by setColorFilter.
        paint.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(context, R.color.background_app_icon_mark_hide), PorterDuff.Mode.MULTIPLY)
    }

    override fun draw(canvas: Canvas) {
        if (iconDrawable?.bitmap != null) {
            // A null source rect draws the whole bitmap scaled into bounds.
            canvas.drawBitmap(iconDrawable.bitmap, null, bounds, paint)
            canvas.save()
            canvas.restore()
        }
    }

    override fun getIntrinsicHeight(): Int {
        // Without an icon, the base Drawable returns -1, meaning no intrinsic size.
        return iconDrawable?.intrinsicHeight ?: super.getIntrinsicHeight()
    }

    override fun getIntrinsicWidth(): Int {
        return iconDrawable?.intrinsicWidth ?: super.getIntrinsicWidth()
    }

    override fun getOpacity(): Int {
        return PixelFormat.UNKNOWN
    }

    override fun setAlpha(alpha: Int) {
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
    }
}
