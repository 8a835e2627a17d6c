/*
 * Animation that sets a view's right margin from a fixed progress value and reports whether that
 * progress passes a threshold.
 */
package app.anim2

import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation

class SlideMarginAnimation(val holder: SearchTextMarginHolder, val progress: Float) : Animation() {

    public override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        val marginLayoutParams = holder.view?.layoutParams as? ViewGroup.MarginLayoutParams
        // The margin grows linearly from the fill size; for example fill 10, diff 20 and progress
        // 0.5 give 10 + 10 = 20 pixels.
        marginLayoutParams?.rightMargin = holder.endMarginFill + (progress * holder.endMarginDiff.toFloat()).toInt()
        holder.view?.layoutParams = marginLayoutParams

        // Reports true only when progress is strictly above 0.7, so 0.7 itself reports false.
        holder.onVisibilityChanged.invoke(progress > 0.7f)
    }

}
