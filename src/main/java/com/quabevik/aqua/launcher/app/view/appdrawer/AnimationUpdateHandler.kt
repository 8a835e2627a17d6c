/*
 * Serves as one animator update listener for several animated objects, using kind to choose how
 * each frame's value is applied to target. The kinds are the companion constants, and any other
 * kind treats target as a CropView that reads named animated values. If kind and target's real
 * type disagree, the cast throws ClassCastException on the first frame.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer

import android.animation.ValueAnimator
import android.view.View
import app.folder.FolderBackgroundAnimator
import com.quabevik.aqua.launcher.view.PopupLayerView.PopupFrame
import com.quabevik.aqua.launcher.view.drag.DragOutlineView
import com.quabevik.common.ui.imagecrop.CropView

class AnimationUpdateHandler(val target: Any, val kind: Int) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (kind) {
            MOVE_TO_DESKTOP_ZONE -> {
                val zone = target as MoveToDesktopZone
                var rate = animation.animatedValue as Float
                // When the zone is visible, the fraction is reversed so it slides from -height
                // down to 0; otherwise it slides from 0 up to -height. With height 100 and
                // fraction 0.25 while visible, translationY is -75.
                if (zone.currentVisibility == View.VISIBLE) rate = 1.0f - rate
                zone.translationY = -zone.height * rate
            }
            BACKGROUND_ANIMATOR -> (target as FolderBackgroundAnimator).view.invalidate()
            POPUP_FRAME -> {
                val frame = target as PopupFrame
                val value = animation.animatedValue as Float
                frame.background?.run {
                    // Maps the 0..1 value onto drawable alpha 0..255; 0.5 gives 127 after
                    // truncation.
                    alpha = (value * 255).toInt()
                }
                frame.invalidate()
            }
            OUTLINE_VIEW -> {
                val outline = target as DragOutlineView
                val progress = animation.animatedValue as Float?
                if (progress != null) {
                    // Moves the outline from the drop area's top-left corner by the animation
                    // offsets scaled by progress.
                    outline.translationX =
                        outline.dropAreaRect.left + outline.animOffsetX * progress
                    outline.translationY =
                        outline.dropAreaRect.top + outline.animOffsetY * progress
                }
            }
            else -> {
                // CropView
                val cropView = target as CropView
                cropView.scale = animation.getAnimatedValue("scale") as Float
                cropView.transX = animation.getAnimatedValue("transx") as Float
                cropView.transY = animation.getAnimatedValue("transy") as Float
                cropView.updateImageMatrix(cropView.rotateDegree)
                cropView.invalidate()
            }
        }
    }

    companion object {
        const val MOVE_TO_DESKTOP_ZONE = 0
        const val BACKGROUND_ANIMATOR = 1
        const val POPUP_FRAME = 2
        const val OUTLINE_VIEW = 3
    }
}
