/*
 * Controls two background layers and the content view behind the workspace, and toggles the
 * activity window's fullscreen flags. Each layer gets a full-size overlay at construction, and
 * setBackgrounds and setStatusBarVisible show, fade or clear the drawables on those overlays.
 * hideStatusBar and setLightStatusBar set opposite window flag sets and then notify the subclass
 * through onEnterFullscreen or onFullscreenChanged.
 */
package com.quabevik.aqua.launcher.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import ads.banner.MiscUtils
import app.display.StatusBarController

abstract class WorkspaceBackgroundController(
    val activity: Activity,
    val primaryLayer: ViewGroup,
    val secondaryLayer: ViewGroup,
    val contentView: View) : StatusBarController {

    // Full-size overlays added on top of each layer; they carry the backgrounds that fade in and out
    val primaryOverlay = View(activity).apply {
        visibility = View.GONE
    }

    val secondaryOverlay = View(activity).apply {
        visibility = View.GONE
    }

    init {
        // The overlays are added when the object is built, so both layers must already be able to
        // take children by then.
        primaryLayer.addView(primaryOverlay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        secondaryLayer.addView(secondaryOverlay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun setStatusBarVisible(visible: Boolean) {
        // The listener is cleared before cancel so that a pending end callback from an earlier
        // fade cannot null the background or hide the overlay after this call.
        primaryOverlay.animate().setListener(null).cancel()
        secondaryOverlay.animate().setListener(null).cancel()
        if (visible) {
            // Fades to transparent, and only at the end drops the drawable and sets GONE. The
            // listener also detaches itself so later animations on this view do not rerun it.
            primaryOverlay.animate().alpha(0f).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    primaryOverlay.animate().setListener(null)
                    primaryOverlay.background = null
                    primaryOverlay.visibility = View.GONE
                }
            }).start()
            secondaryOverlay.animate().alpha(0f).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    secondaryOverlay.animate().setListener(null)
                    secondaryOverlay.background = null
                    secondaryOverlay.visibility = View.GONE
                }
            }).start()
        } else {
            // Not visible: both overlays are hidden and cleared at once, with no fade.
            with(primaryOverlay) {
                visibility = View.GONE
                background = null
            }

            with(secondaryOverlay) {
                visibility = View.GONE
                background = null
            }
        }
    }

    override fun hideStatusBar() {
        activity.window.run {
            // These three flag changes are the reverse of those in setLightStatusBar.
            addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR)
            clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        }

        onEnterFullscreen()

        // Resource 0 removes the layer backgrounds.
        primaryLayer.setBackgroundResource(0)
        secondaryLayer.setBackgroundResource(0)
        secondaryLayer.visibility = View.GONE
    }

    abstract fun onEnterFullscreen()

    abstract fun onFullscreenChanged(isFullscreen: Boolean)

    override fun showStatusBar() {
        contentView.visibility = View.VISIBLE
        secondaryLayer.visibility = View.VISIBLE
    }

    override fun setLightStatusBar(isLightStatusBar: Boolean) {
        activity.window.run {
            clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR)
            addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        }
        // Window flags change before the subclass is notified, so the callback sees the new window
        // state.
        onFullscreenChanged(isLightStatusBar)
    }

    override fun setStatusBarColor(statusBarColor: Int) {
        primaryLayer.setBackgroundResource(statusBarColor)
    }

    override fun setBackgrounds(primary: Drawable?, secondary: Drawable?, animate: Boolean) {
        // Backgrounds are assigned before any running fade is cancelled. This means a cancelled
        // fade-out cannot clear them, since its listener was removed first.
        with(primaryOverlay) {
            background = primary
        }
        with(secondaryOverlay) {
            background = secondary
        }

        primaryOverlay.animate().setListener(null).cancel()
        secondaryOverlay.animate().setListener(null).cancel()
        if (animate) {
            // Only a hidden overlay restarts from 0, so one already showing fades on from its
            // current alpha and does not flash.
            if (primaryOverlay.visibility != View.VISIBLE) primaryOverlay.alpha = 0f
            // This asks MiscUtils.fadeView for target alpha 1.
            MiscUtils.fadeView(primaryOverlay, 1f)
            if (secondaryOverlay.visibility != View.VISIBLE) secondaryOverlay.alpha = 0f
            MiscUtils.fadeView(secondaryOverlay, 1f)
        } else {
            primaryOverlay.alpha = 1f
            secondaryOverlay.alpha = 1f
        }

        // Visibility is set after alpha, so with animate the overlay appears at its start alpha
        // and without it appears fully opaque.
        primaryOverlay.visibility = View.VISIBLE
        secondaryOverlay.visibility = View.VISIBLE
    }

    override fun getStatusBarHeight(): Int {
        return primaryLayer.layoutParams.height
    }

    override fun setStatusBarHeight(value: Int) {
        primaryLayer.setBackgroundColor(value)
    }

    override fun getNavBarHeight(): Int {
        return secondaryLayer.layoutParams.height
    }

    override fun setNavBarHeight(value: Int) {
        secondaryLayer.visibility = value
    }

    override fun setNavBarColor(value: Int) {
        contentView.visibility = value
    }

    override fun setTopInset(value: Int) {
        secondaryLayer.setBackgroundResource(value)
    }

    override fun getTopInset(): Int {
        return 0
    }
}
