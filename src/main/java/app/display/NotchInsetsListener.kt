/*
 * Turns window insets for CutoutLayout into sizes. It records on the owner whether a cutout exists
 * and the heights of its bounding rects, updates the shared status and navigation bar height
 * caches, and resizes the owner's layers. It runs whenever the decor view dispatches insets, so
 * the owner's fields change after applyLayout, not during it.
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
class NotchInsetsListener(
    private val owner: CutoutLayout,
    private val navNotchHeightRef: Ref.IntRef,
    private val attributes: WindowManager.LayoutParams
) : View.OnApplyWindowInsetsListener {

    override fun onApplyWindowInsets(v: View, insets: WindowInsets): WindowInsets {
        val displayCutout = insets.displayCutout
        if (displayCutout != null) {
            owner.hasCutout = true
            val boundingRects = displayCutout.boundingRects

            // For example, rects 80 and 40 px tall give cutoutHeight 80 and a navigation notch
            // height of 40; with a single rect the ref keeps its earlier value, which is 0 on a
            // fresh ref.
            if (boundingRects.isNotEmpty()) {
                owner.cutoutHeight = boundingRects[0].height()
            }
            if (boundingRects.size > 1) {
                navNotchHeightRef.element = boundingRects[1].height()
            }
        } else {
            attributes.layoutInDisplayCutoutMode =
                attributes.layoutInDisplayCutoutMode and WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES.inv()
        }

        val top = insets.stableInsetTop
        // A zero stable top inset leaves the primary layer's height unchanged.
        if (top != 0) {
            CommonUtils2.cachedStatusBarHeight = top
            owner.primaryLayer.layoutParams.height = CommonUtils2.getStatusBarHeight(owner.activity)
        }

        if (SystemUtil.hasNavigationBar(owner.activity)) {
            LiveWallpaperController.cachedNavBarHeight = navNotchHeightRef.element
            owner.secondaryLayer.layoutParams.height = LiveWallpaperController.getNavBarHeight(owner.activity)
            owner.contentView.layoutParams.height = LiveWallpaperController.getNavBarHeight(owner.activity)
        } else {
            owner.secondaryLayer.visibility = View.GONE
        }

        // The insets are returned unconsumed, so child views still receive them.
        return insets
    }
}
