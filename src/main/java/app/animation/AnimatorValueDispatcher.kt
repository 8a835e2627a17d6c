/*
 * Forwards each ValueAnimator frame to one of three view targets, with type choosing how target is
 * cast and which of its values change. The target must match the type, or the cast throws
 * ClassCastException on the first update.
 */
package app.animation

import android.animation.ValueAnimator
import com.quabevik.aqua.launcher.app.animicon.CropView
import com.quabevik.aqua.launcher.app.view.DesktopView
import com.quabevik.aqua.launcher.app.view.PageScrollAnimator
import com.quabevik.aqua.launcher.app.view.appdrawer.AllAppsNewView

internal class AnimatorValueDispatcher(
    val target: Any,
    val type: Int,
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (type) {
            0 -> {
                val cropView = target as CropView
                // Reads the named values "scale", "transx" and "transy", so the animator needs
                // property-value holders with exactly these names; the matrix is rebuilt with the
                // current rotation before redrawing.
                cropView.scale = animation.getAnimatedValue("scale") as Float
                cropView.transX = animation.getAnimatedValue("transx") as Float
                cropView.transY = animation.getAnimatedValue("transy") as Float
                cropView.updateDisplayMatrix(cropView.rotateDegree)
                cropView.invalidate()
            }

            1 -> {
                val animTarget = target as PageScrollAnimator
                val target = animTarget.target
                // The animated float is truncated to whole pixels for the horizontal scroll, e.g.
                // 312.8 scrolls to 312, and the vertical scroll stays at 0.
                val x = animation.getAnimatedValue() as Float
                (target as DesktopView.PageScrollTarget).desktopView.scrollTo(x.toInt(), 0)
            }

            else -> {
                val animationTarget = target as AllAppsNewView
                val animationProgress = animation.getAnimatedValue() as Float
                animationTarget.animationProgress = animationProgress
                animationTarget.allAppsView?.let {
                    // Fades the app list out as progress rises, e.g. progress 0.25 gives alpha
                    // 0.75; with no allAppsView only the progress is stored.
                    it.alpha = 1f - animationProgress
                }
            }
        }
    }
}
