/*
 * Applies the zone's target visibility at the edges of its slide animation: showing happens when
 * the animation starts, and hiding only when it ends, so the slide stays visible.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer

import android.animation.Animator
import android.view.View

class MoveToDesktopZoneAnimatorListener(val zone: MoveToDesktopZone) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        if (zone.currentVisibility == View.GONE) {
            zone.applyVisibility(View.GONE)
        }
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationStart(animation: Animator) {
        if (zone.currentVisibility == View.VISIBLE) {
            zone.applyVisibility(View.VISIBLE)
        }
    }
}
