/*
 * When the hide animation ends, posts the view's overwriteHideTask on its handler after
 * FenreVioApplyView.HOLD_DURATION.
 */
package com.quabevik.aqua.launcher.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

class FenreVioApplyHideListener(val applyView: FenreVioApplyView) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        applyView.handler.postDelayed(applyView.overwriteHideTask, FenreVioApplyView.HOLD_DURATION)
    }
}
