/*
 * Clears the ViewPropertyAnimator's listener once an animation ends, so later animations started
 * on that animator do not call it again.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.ViewPropertyAnimator

class ViewAnimatorEndListener(
    val animator: ViewPropertyAnimator
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        animator.setListener(null)
        super.onAnimationEnd(animation)
    }
}
