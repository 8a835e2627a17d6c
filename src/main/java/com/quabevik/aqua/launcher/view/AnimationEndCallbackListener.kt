/*
 * Adapts a nullable no-argument callback to Animation.AnimationListener, so the callback runs only
 * when the animation ends and only if it is non-null.
 */
package com.quabevik.aqua.launcher.view

import android.view.animation.Animation

class AnimationEndCallbackListener(
        val callback: (() -> Unit)?
) : Animation.AnimationListener {
    override fun onAnimationRepeat(animation: Animation?) {}

    override fun onAnimationStart(animation: Animation?) {}

    override fun onAnimationEnd(animation: Animation?) {
        callback?.invoke()
    }
}
