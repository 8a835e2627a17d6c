/*
 * Cutout-aware layout for the workspace, working with WorkspaceInsetsListener the way CutoutLayout
 * works with its own listener. applyLayout sets short-edges mode and installs the listener, which
 * later fills hasCutout and cutoutHeight and sizes the layers. When the status bar is shown, a
 * transparency preference decides whether the content view is visible. setLightStatusBar changes
 * window flags and then hands over to onFullscreenChanged. Fullscreen transitions pick primary
 * layer visibility and cutout mode from hasCutout, which is false from construction until the
 * listener sets it.
 */
package app.display

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.quabevik.aqua.launcher.app.DeviceChecks
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys
import com.quabevik.aqua.launcher.view.WorkspaceBackgroundController
import kotlin.jvm.internal.Ref

class WorkspaceCutoutLayout(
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
     * Written by WorkspaceInsetsListener when a cutout is reported, and read by the fullscreen
     * transitions.
     */
    var hasCutout: Boolean = false
    var cutoutHeight: Int = 0

    override fun showStatusBar() {
        val isTransPrefsValue =
            LauncherPrefsKeys.workspaceDisplayOptionStatusbarTransparency.getValue(activity)

        // The content view is hidden when the transparency preference is on or the device check is
        // true, and shown otherwise; the secondary layer is shown in every case.
        if (isTransPrefsValue || DeviceChecks.isHuawei) {
            contentView.visibility = View.GONE
        } else {
            contentView.visibility = View.VISIBLE
        }
        secondaryLayer.visibility = View.VISIBLE
    }

    override fun setLightStatusBar(light: Boolean) {
        // Leaves window-level fullscreen and no-limits layout and keeps content inset from the
        // decor before the system UI flags are set.
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR)
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        // The light argument is passed as the fullscreen flag: true takes the layout-fullscreen
        // branch and false the visible one.
        onFullscreenChanged(light)
    }

    override fun applyLayout() {
        val window = activity.window ?: return
        val decorView = window.decorView

        val attributes = window.attributes
        // The mode is set to short-edges. WorkspaceInsetsListener clears this bit if no cutout is
        // reported.
        attributes.layoutInDisplayCutoutMode =
            WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES

        // A new holder starting at 0 is made on each call, and the listener stores the second
        // bounding rect height in it.
        val navNotchHeightRef = Ref.IntRef()

        decorView.setOnApplyWindowInsetsListener(
            WorkspaceInsetsListener(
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
        val decorView = window.decorView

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
                window.attributes = attrs
                primaryLayer.visibility = View.GONE
            } else {
                primaryLayer.visibility = View.VISIBLE
            }
        }
    }
}
