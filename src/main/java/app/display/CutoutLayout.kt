/*
 * Sizes the workspace background layers around a display cutout. applyLayout puts the window into
 * short-edges cutout mode and installs a NotchInsetsListener on the decor view. That listener
 * later fills hasCutout and cutoutHeight and sizes the layers from the insets it receives.
 * onEnterFullscreen and onFullscreenChanged read hasCutout to choose primary layer visibility and
 * the cutout mode. Until the first insets pass hasCutout is false, so those methods take their
 * no-cutout branches.
 */
package app.display

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.quabevik.aqua.launcher.view.WorkspaceBackgroundController
import kotlin.jvm.internal.Ref

class CutoutLayout(
    activity: Activity,
    primaryLayer: ViewGroup,
    secondaryLayer: ViewGroup,
    contentView: View
) : WorkspaceBackgroundController(
    activity,
    primaryLayer,
    secondaryLayer,
    contentView
) {

    override fun isFullscreen(): Boolean = true

    /**
     * Set to true by the insets listener when a cutout is reported; nothing shown here sets it
     * back to false.
     */
    var hasCutout: Boolean = false
    /**
     * Height of the first cutout bounding rect; stays 0 until insets arrive.
     */
    var cutoutHeight: Int = 0

    override fun applyLayout() {
        val window = activity.window ?: return
        val decorView = window.decorView ?: return

        val attributes = window.attributes
        // The mode is set to short-edges. The listener clears this bit again if no cutout is
        // reported.
        attributes.layoutInDisplayCutoutMode =
            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES

        // A fresh holder starting at 0 is made on each applyLayout call, and the listener writes
        // the second bounding rect height into it.
        val navNotchHeightRef = Ref.IntRef()

        decorView.setOnApplyWindowInsetsListener(
            NotchInsetsListener(
                this,
                navNotchHeightRef,
                attributes
            )
        )
    }

    override fun getTopInset(): Int {
        return cutoutHeight
    }

    override fun onEnterFullscreen() {
        val window = activity.window ?: return
        val decorView = window.decorView ?: return

        decorView.systemUiVisibility = (
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                )
        if (hasCutout) {
            activity.window.attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            primaryLayer.visibility = View.VISIBLE
        } else {
            primaryLayer.visibility = View.GONE
        }
    }

    override fun onFullscreenChanged(fullscreen: Boolean) {
        val window = activity.window ?: return
        val decorView = window.decorView ?: return

        if (fullscreen) {
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            if (hasCutout) {
                window.attributes.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
            primaryLayer.visibility = View.VISIBLE
        } else {
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
            if (hasCutout) {
                val attrs = window.attributes
                attrs.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER
                // Reassigning the attributes makes the window apply the NEVER mode, which keeps
                // content out of the cutout strip, so the primary layer is hidden.
                window.attributes = attrs
                primaryLayer.visibility = View.GONE
            } else {
                primaryLayer.visibility = View.VISIBLE
            }
        }
    }
}
