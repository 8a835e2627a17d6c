/*
 * When the show animation ends, posts the view's appendHideTask on its handler after
 * FenreVioApplyView.HOLD_DURATION.
 */
package com.quabevik.aqua.launcher.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class FenreVioApplyShowListener(val applyView: FenreVioApplyView) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        applyView.handler.postDelayed(applyView.appendHideTask, FenreVioApplyView.HOLD_DURATION)
    }
}
