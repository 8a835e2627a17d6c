/*
 * Sizes the background layers for a non-fullscreen window: the primary layer gets the status bar
 * height, and the secondary layer gets the navigation bar height or is hidden when the device has
 * no navigation bar.
 */
package app.display

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import app.cache.SystemUtil
import app.util3.CommonUtils2
import app.wallpaper.LiveWallpaperController
import com.quabevik.aqua.launcher.view.WorkspaceBackgroundController

class DefaultLayout(
    activity: Activity,
    statusBar: ViewGroup,
    navBar: ViewGroup,
    content: View
) : WorkspaceBackgroundController(
    activity,
    statusBar,
    navBar,
    content
) {
    override fun isFullscreen(): Boolean = false

    override fun applyLayout() {
        val statusBarHeight = CommonUtils2.getStatusBarHeight(activity)
        // Reassigning the params, rather than only editing them, makes the view request a new
        // layout.
        primaryLayer.layoutParams = primaryLayer.layoutParams.apply {
            height = statusBarHeight
        }
        if (SystemUtil.hasNavigationBar(activity)) {
            secondaryLayer.layoutParams.height = LiveWallpaperController.getNavBarHeight(activity)
        } else {
            secondaryLayer.visibility = View.GONE
        }
    }

    override fun onEnterFullscreen() {
        primaryLayer.visibility = View.GONE
    }

    override fun onFullscreenChanged(fullscreen: Boolean) {
        // Shows the primary layer whatever the argument is, undoing onEnterFullscreen.
        primaryLayer.visibility = View.VISIBLE
    }
}
