/*
 * Restarts an animated icon after each completed run by calling start with 5 * 1000 = 5000. This
 * happens only while its uri is still marked animating and the icon's view sits in the desktop
 * panel shown on the current page.
 */
package com.quabevik.aqua.launcher.app

import android.view.View
import com.quabevik.aqua.launcher.app.animicon.AnimatedIconDrawable
import com.quabevik.aqua.launcher.app.view.DesktopPanelView
import com.quabevik.aqua.launcher.app.view.DesktopView

class IconAnimationListener(private val view: View?, private val desktopView: DesktopView) : AnimatedIconDrawable.FrameListener {
    override fun onStarted(drawable: AnimatedIconDrawable) {
        drawable.listener = null
    }

    override fun onCompleted(drawable: AnimatedIconDrawable) {
        if (LauncherApplication.requireInstance().getAnimatedIconIdDao().isAnimating(drawable.uri) && view != null) {
            // A null view, or a parent that isn't a DesktopPanelView, ends the chain; likewise,
            // with page 1 shown and the parent at index 2, there is no restart.
            if (view.getParent() is DesktopPanelView) {
                val viewParent = (view.getParent() as DesktopPanelView)
                if (desktopView.getCurrentPage() == desktopView.indexOfChild(viewParent)) {
                    drawable.start((5 * 1000).toLong())
                }
            }
        }
    }

    override fun onFailed(drawable: AnimatedIconDrawable) {}
}
