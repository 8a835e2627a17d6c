/*
 * Evaluates RectF animation values one edge at a time with d0.scaleAndShift.
 */
package app.animation

import android.animation.TypeEvaluator
import android.graphics.RectF
import androidx.room.d0

internal class RectFEvaluator : TypeEvaluator<Any> {
    /**
     * One instance is overwritten and returned by every evaluate, so callers must copy it, for
     * example with set, before the next frame.
     */
    val rect: RectF = RectF()

    override fun evaluate(
        fraction: Float,
        startValue: Any,
        endValue: Any,
    ): Any {
        val startRect = startValue as RectF
        val endRect = endValue as RectF

        rect.left = d0.scaleAndShift(endRect.left, startRect.left, fraction, startRect.left)
        rect.top = d0.scaleAndShift(endRect.top, startRect.top, fraction, startRect.top)
        rect.right = d0.scaleAndShift(endRect.right, startRect.right, fraction, startRect.right)
        rect.bottom = d0.scaleAndShift(endRect.bottom, startRect.bottom, fraction, startRect.bottom)

        return rect
    }
}
