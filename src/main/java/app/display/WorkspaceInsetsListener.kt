/*
 * Turns window insets for WorkspaceCutoutLayout into sizes. It marks the owner as having a cutout
 * and records bounding rect heights, refreshes the shared status and navigation bar height caches,
 * and resizes the owner's layers. It runs on each insets dispatch once applyLayout has installed
 * it.
 */
package app.display

import android.view.View
import android.view.WindowInsets
import android.view.WindowManager
import app.cache.SystemUtil
import app.util3.CommonUtils2
import app.wallpaper.LiveWallpaperController
import kotlin.jvm.internal.Ref

/**
 * Listener to compute sizes of notch elements and fill the according layout.
 *
 * [owner] controller linking.
 * [navNotchHeightRef] holder for the found navigation notch height.
 * [attributes] attributes of a window.
 */
class WorkspaceInsetsListener(
    private val owner: WorkspaceCutoutLayout,
    private val navNotchHeightRef: Ref.IntRef,
    private val attributes: WindowManager.LayoutParams
) : View.OnApplyWindowInsetsListener {

    override fun onApplyWindowInsets(v: View, insets: WindowInsets): WindowInsets {
        val displayCutout = insets.displayCutout
        if (displayCutout != null) {
            owner.hasCutout = true
            val boundingRects = displayCutout.boundingRects

            if (boundingRects.isNotEmpty()) {
                owner.cutoutHeight = boundingRects[0].height()
            }
            // For example, rects 80 and 40 px tall set cutoutHeight to 80 and the ref to 40. With
            // fewer than two rects the ref keeps its earlier value, 0 on a fresh ref, and that
            // value is still copied into the navigation bar cache below.
            if (boundingRects.size > 1) {
                navNotchHeightRef.element = boundingRects[1].height()
            }
        } else {
            attributes.layoutInDisplayCutoutMode =
                attributes.layoutInDisplayCutoutMode and WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES.inv()
        }

        val top = insets.stableInsetTop
        if (top != 0) {
            CommonUtils2.cachedStatusBarHeight = top
            owner.primaryLayer.layoutParams.height = CommonUtils2.getStatusBarHeight(owner.activity)
        }

        if (SystemUtil.hasNavigationBar(owner.activity)) {
            LiveWallpaperController.cachedNavBarHeight = navNotchHeightRef.element
            // Read once and applied to both the secondary layer and the content view.
            val navBarHeight = LiveWallpaperController.getNavBarHeight(owner.activity)

            owner.secondaryLayer.layoutParams.height = navBarHeight
            owner.contentView.layoutParams.height = navBarHeight
        } else {
            owner.secondaryLayer.visibility = View.GONE
        }

        return insets
    }
}
