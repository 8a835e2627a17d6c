/*
 * Computes the scale, pivot and translations that shrink a workspace view into the space above a
 * dock, and carries them as a value object. computeMetrics reads the workspace size and dock
 * height and passes them to MetricsCalculator.calculate.
 */
package com.quabevik.aqua.launcher.app.view

import android.view.View

class WorkspaceLayoutMetrics(
        @JvmField val scale: Float,
        @JvmField val pivotX: Float,
        @JvmField val translationX: Float,
        @JvmField val translationY: Float
) {

    object MetricsCalculator {

        /**
         * Example: height 2000, width 1000, dock 200, bottom 300, top 100, edit mode gives dockTop
         * 200, area 1800, pivotX 500, scale (1800 - 200) / 2000 = 0.8, upper 100, translationX 500
         * and translationY -280.
         */
        fun calculate(scaleTargetHeight: Int, scaleTargetWidth: Int, dockHeight: Int, containerBottom: Int, containerTop: Int, isEditMode: Boolean): WorkspaceLayoutMetrics {
            // target bottom margin
            var dockGap = 0
            if(isEditMode) {
                dockGap = containerTop
            }
            val dockTop = containerBottom - dockGap
            // target container height
            val scaledAreaHeight = (scaleTargetHeight - dockTop).toFloat()
            // scaled pivot
            val pivotX: Float = scaleTargetWidth / 2f
            // scale ratio
            val targetLayoutScaleRatio = (scaledAreaHeight - containerTop.toFloat() * 2) / scaleTargetHeight.toFloat()
            // upper offset
            val scaledUpperAreaHeight = (scaledAreaHeight - scaleTargetHeight.toFloat() * targetLayoutScaleRatio) / 2f
            val targetLayoutTranslateY = -(dockTop + scaledUpperAreaHeight - (dockHeight - dockHeight * targetLayoutScaleRatio) / 2f)
            // A scale of exactly 1 divides by zero, which gives an infinite or NaN translationX.
            return WorkspaceLayoutMetrics(targetLayoutScaleRatio, pivotX, scaledUpperAreaHeight / (1f - targetLayoutScaleRatio), targetLayoutTranslateY)
        }
    }

    companion object {

        @JvmStatic
        fun computeMetrics(workspaceView: WorkspaceView, dockPanel: View, bottomMargin: Int, topMargin: Int, isEditMode: Boolean): WorkspaceLayoutMetrics {
            return MetricsCalculator.calculate(workspaceView.height, workspaceView.width, dockPanel.height, bottomMargin, topMargin, isEditMode)
        }
    }
}
