/*
 * Draws a circular gauge inset by `padding` from the view's edges. Before any percent is set, it
 * shows a filled gray disc. After `setCirclePercent` is called, it shows a gray ring with a
 * colored arc that starts at the top and runs clockwise. `setMemoryStatusLevel` changes only the
 * arc color and does not redraw, so the new color appears on the next draw.
 */
package jp.co.weltalin.android.kisekae.optimize

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.quabevik.aqua.launcher.buzzhome.R

class OptimizeCircleView(context: Context, attrs: AttributeSet) : View(context, attrs, 0) {

    private var showPercent = false
    private var percent: Int = 0

    /**
     * A 6dp inset converted to pixels. It equals half of the 12dp stroke width set in
     * `setupPaint`, so a ring drawn on these bounds reaches the view's edges without being
     * clipped.
     */
    private val padding = 6f * resources.displayMetrics.density

    private val trackPaint: Paint = Paint().also {
        it.setupPaint(context, R.color.optimize_circle_gray)
    }

    private val progressPaint: Paint = Paint().also {
        it.setupPaint(context, R.color.optimize_circle_good)
    }

    private var bounds: RectF? = null

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Bounds are built only once, from the size at the first draw, so a later size change does
        // not move the circle.
        if (bounds == null) {
            bounds = RectF(
                padding,
                padding,
                (width - padding),
                (height - padding)
            )
        }

        val b = bounds
        if (b != null) {
            if (showPercent) {
                trackPaint.style = Paint.Style.STROKE
                canvas.drawOval(b, trackPaint)
                // The arc starts at 270 degrees, which is the top, and sweeps 3.6 degrees per
                // percent: 25 gives 90 degrees and 100 gives a full circle. The value is not
                // clamped.
                canvas.drawArc(b, 270f, 3.6f * percent, false, progressPaint)
            } else {
                // This changes the shared `trackPaint`, which is why the ring branch sets its
                // style back to `STROKE` on every draw.
                trackPaint.style = Paint.Style.FILL_AND_STROKE
                canvas.drawOval(b, trackPaint)
            }
        }
    }

    fun setCirclePercent(percent: Int) {
        showPercent = true
        this.percent = percent
        invalidate()
    }

    fun setMemoryStatusLevel(level: Int) {
        // Level 3 maps to fair, level 4 to poor, and every other value to good.
        @ColorRes val colorRes = when (level) {
            3 -> R.color.optimize_circle_fair
            4 -> R.color.optimize_circle_poor
            else -> R.color.optimize_circle_good
        }
        progressPaint.color = ContextCompat.getColor(context, colorRes)
    }

    private fun Paint.setupPaint(context: Context, @ColorRes colorRes: Int) {
        isAntiAlias = true
        style = Paint.Style.STROKE
        strokeWidth = 12 * context.resources.displayMetrics.density
        strokeCap = Paint.Cap.ROUND
        color = ContextCompat.getColor(context, colorRes)
    }
}
