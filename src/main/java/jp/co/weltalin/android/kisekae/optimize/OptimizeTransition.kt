package jp.co.weltalin.android.kisekae.optimize

import android.view.View
import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter

/**
 * The end of the optimize screen's transition after the circle: the splash animation plays.
 */
class OptimizeTransition(private val activity: OptimizeViewActivity) : TransitionListenerAdapter() {
    override fun onTransitionEnd(transition: Transition) {
        activity.splashAnimation.visibility = View.VISIBLE
        activity.splashAnimation.playAnimation()
    }
}
