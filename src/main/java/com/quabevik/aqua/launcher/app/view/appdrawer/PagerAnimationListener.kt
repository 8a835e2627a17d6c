/*
 * When an animation ends, tells a PagerContainerChildView page that it was shown and then reloads
 * it. A null view or any other view type is left alone, and start and repeat do nothing.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer

import android.view.View
import android.view.animation.Animation
import com.quabevik.aqua.launcher.app.view.addeditview.PagerContainerChildView

class PagerAnimationListener(private val view: View?) : Animation.AnimationListener {
    override fun onAnimationEnd(animation: Animation) {
        view?.let {
            if (view !is PagerContainerChildView) return
            (view as? PagerContainerChildView)?.onPageShown()
            (view as? PagerContainerChildView)?.reload()
        }
    }

    override fun onAnimationStart(animation: Animation) {
    }

    override fun onAnimationRepeat(animation: Animation) {
    }

}
