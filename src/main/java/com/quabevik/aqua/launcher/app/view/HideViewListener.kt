/*
 * Animator listener that makes a view INVISIBLE when its animation ends and removes itself on end
 * or cancel, so it acts for one run only.
 */
package com.quabevik.aqua.launcher.app.view

import android.animation.Animator
import android.view.View

class HideViewListener(private val view: View?) : Animator.AnimatorListener {
    override fun onAnimationEnd(animation: Animator) {
        view?.visibility = View.INVISIBLE
        animation.removeListener(this)
    }

    override fun onAnimationCancel(animation: Animator) {
        animation.removeListener(this)
    }
    override fun onAnimationStart(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
