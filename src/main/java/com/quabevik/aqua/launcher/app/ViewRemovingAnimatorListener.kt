/*
 * When the animation ends, clears the view's animator listener and removes the view from the given
 * container, if there is one.
 */
package com.quabevik.aqua.launcher.app

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import android.view.ViewGroup

class ViewRemovingAnimatorListener(private val view: View, private val container: ViewGroup?) : AnimatorListenerAdapter() {

    override fun onAnimationEnd(animation: Animator) {
        view.animate().setListener(null).start()
        container?.removeView(view)
    }

}
