package com.quabevik.aqua.launcher.app.brinelor

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View

/** Hides the three-column picker's coach overlay once its fade-out has ended. */
class CoachHideListener(private val columns: FenrevioSelectView3Columns) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        columns.coachGroup.visibility = View.INVISIBLE
    }
}
