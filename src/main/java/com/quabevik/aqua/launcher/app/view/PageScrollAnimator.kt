package com.quabevik.aqua.launcher.app.view

import android.animation.Animator
import android.animation.ValueAnimator
import com.quabevik.aqua.launcher.app.view.DesktopView.DesktopViewScrollTarget
import java.util.concurrent.TimeUnit

/**
 * The target must be a DesktopViewScrollTarget. Any other ScrollTarget fails the casts with
 * ClassCastException once the animator calls back.
 */
class PageScrollAnimator(private val target: ScrollTarget) {

    @JvmField
    val animator = ValueAnimator()

    private val listener = object : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator) {
        }

        // Android calls onAnimationEnd after cancel, so stopPaging still runs. This only resets
        // the touch state early.
        override fun onAnimationCancel(animation: Animator) {
            (target as DesktopViewScrollTarget).view.setTouchState(0)
        }

        override fun onAnimationStart(animation: Animator) {
            (target as DesktopViewScrollTarget).view.apply {
                startPaging()
                // Touch state is 1 while the scroll runs and 0 after it ends or is cancelled.
                setTouchState(1)
            }
        }

        override fun onAnimationEnd(animation: Animator) {
            (target as DesktopViewScrollTarget).view.apply {
                stopPaging()
                setTouchState(0)
            }
        }
    }

    private val updateListener = ValueAnimator.AnimatorUpdateListener {
    }

    interface ScrollTarget {
    }

    companion object {
        private val ANIMATION_DURATION = TimeUnit.MILLISECONDS.toMillis(750)
        private const val INITIAL_STATE = 0
    }
}
