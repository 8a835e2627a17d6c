/*
 * Animator listener that sets its view VISIBLE as the animation starts when showOnStart is true,
 * and removes itself on end or cancel, so it acts for one run only.
 */
package com.quabevik.aqua.launcher.app.view

import android.animation.Animator
import android.view.View

class VisibilityAnimatorListener(private val showOnStart: Boolean, private val view: View?) : Animator.AnimatorListener {
    override fun onAnimationCancel(animation: Animator) {
        animation.removeListener(this)
    }

    override fun onAnimationEnd(animation: Animator) {
        animation.removeListener(this)
    }

    override fun onAnimationStart(animation: Animator) {
        if (showOnStart) {
            view?.visibility = View.VISIBLE
        }
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
