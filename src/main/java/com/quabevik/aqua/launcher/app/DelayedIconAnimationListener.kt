/*
 * Restarts an animated icon each time a run completes by calling start with 5 * 1000 = 5000, but
 * only while the animated-icon DAO still reports the drawable's uri as animating; failures are
 * ignored.
 */
package com.quabevik.aqua.launcher.app

import com.quabevik.aqua.launcher.app.animicon.AnimatedIconDrawable

// Animation chaining listener
class DelayedIconAnimationListener : AnimatedIconDrawable.FrameListener {
    override fun onStarted(drawable: AnimatedIconDrawable) {
        drawable.listener = null
    }

    override fun onCompleted(drawable: AnimatedIconDrawable) {
        if (LauncherApplication.requireInstance().getAnimatedIconIdDao().isAnimating(drawable.uri)) {
            drawable.start((5 * 1000).toLong())
        }
    }

    override fun onFailed(drawable: AnimatedIconDrawable) {}
}
