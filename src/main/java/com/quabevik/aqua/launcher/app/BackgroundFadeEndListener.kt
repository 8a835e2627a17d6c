/*
 * Once its animation ends, clears the listener on the multi-panel background view's animator so it
 * won't run for later animations of that view.
 */
package com.quabevik.aqua.launcher.app

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class BackgroundFadeEndListener(private val activity: HomeActivity) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        activity.multiPanelBgView?.animate()?.setListener(null)
    }
}
