/*
 * Applies ValueAnimator frames to one of four target kinds chosen by type: two crop views that
 * take a crop rectangle and a rotation, an icon label resize that only redraws, and a drag outline
 * that scales. Crop rectangles are copied into the view's own rect with set, which matters when
 * the value comes from RectFEvaluator, since that returns one RectF it overwrites every frame.
 */
package app.animation

import android.animation.ValueAnimator
import android.graphics.RectF
import com.quabevik.aqua.launcher.app.animicon.CropView
import com.quabevik.aqua.launcher.view.IconLabelView
import com.quabevik.aqua.launcher.view.drag.DragOutlineView

internal class CropAnimatorUpdateListener(
    val target: Any,
    val type: Int,
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animation: ValueAnimator) {
        when (type) {
            0 -> {
                val animTarget = target as CropView
                val cropRect = (animTarget.cropLayer?.cropRect)
                // With no crop layer the rectangle update is skipped, but the rotation still
                // applies.
                if (cropRect != null) {
                    val dstRect = animation.getAnimatedValue("cropRect") as RectF
                    cropRect.set(dstRect)
                }
                val rotateDegree = animation.getAnimatedValue("rotateDegree") as Float
                animTarget.rotateDegree = rotateDegree
                animTarget.updateDisplayMatrix(rotateDegree)
                animTarget.invalidate()
            }

            1 -> {
                val labelView = target as IconLabelView.IconResizeAnimator
                labelView.iconLabelView.invalidate()
            }

            2 -> {
                val outlineView = target as DragOutlineView
                val scale = animation.getAnimatedValue() as Float?
                if (scale != null) {
                    outlineView.scaleX = scale * outlineView.scaleXStart
                    outlineView.scaleY = scale * outlineView.scaleYStart
                }
            }

            else -> {
                // Fully qualified because this CropView is a different class from the imported
                // one; its rectangle is updated without a null check and its image matrix is
                // rebuilt.
                val animTarget = target as com.quabevik.common.ui.imagecrop.CropView
                val cropRect = (animTarget.cropRectLayer.rect)
                val dstRect = animation.getAnimatedValue("cropRect") as RectF
                cropRect.set(dstRect)

                val rotateDegree = animation.getAnimatedValue("rotateDegree") as Float
                animTarget.rotateDegree = rotateDegree
                animTarget.updateImageMatrix(rotateDegree)
                animTarget.invalidate()
            }
        }
    }
}
