package jp.co.weltalin.android.kisekae.optimize

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

/**
 * Starts the circle's first animation when the reset animation ends.
 */
class StartFirstAnimationListener(private val circleAnimator: OptimizeCircleAnimator) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        circleAnimator.startFirstAnimation()
    }
}
