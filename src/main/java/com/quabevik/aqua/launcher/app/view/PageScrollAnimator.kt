/*
 * Bundles a ValueAnimator with the callbacks for a DesktopView page scroll. On start the desktop
 * begins paging with touch state 1, on end it stops paging and goes back to 0, and a cancel only
 * resets the touch state. The update listener is an AnimatorValueDispatcher built with this object
 * and 1.
 */
package com.quabevik.aqua.launcher.app.view

import android.animation.Animator
import android.animation.ValueAnimator
import com.quabevik.aqua.launcher.app.view.DesktopView.PageScrollTarget
import app.animation.AnimatorValueDispatcher
import java.util.concurrent.TimeUnit

/**
 * The target must be a PageScrollTarget. Any other ScrollTarget fails the casts with
 * ClassCastException once the animator calls back.
 */
class PageScrollAnimator(val target: ScrollTarget) {

    @JvmField
    val animator = ValueAnimator()

    @JvmField
    val listener = object : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator) {
        }

        // An Android Animator follows a cancel with onAnimationEnd, which then calls stopPaging
        // and sets touch state 0 again.
        override fun onAnimationCancel(animation: Animator) {
            (target as PageScrollTarget).desktopView.setTouchState(0)
        }

        override fun onAnimationStart(animation: Animator) {
            (target as PageScrollTarget).desktopView.apply {
                startPaging()
                setTouchState(1)
            }
        }

        override fun onAnimationEnd(animation: Animator) {
            (target as PageScrollTarget).desktopView.apply {
                stopPaging()
                setTouchState(0)
            }
        }
    }

    @JvmField
    val updateListener: ValueAnimator.AnimatorUpdateListener = AnimatorValueDispatcher(this, 1)

    interface ScrollTarget {
    }

    companion object {
        /**
         * 750 ms; converting milliseconds to milliseconds leaves the value unchanged.
         */
        @JvmField
        val DURATION = TimeUnit.MILLISECONDS.toMillis(750)
        private const val INITIAL_STATE = 0
    }
}
