/*
 * Applies each animated value as the home screen's height. Once the home screen is no longer
 * showing, an update instead restores the default height and cancels and strips the shared
 * heightAnimator. Otherwise the panel is told the progress, except while editing icons.
 */
package com.quabevik.aqua.launcher.app.view

import android.animation.ValueAnimator
import com.quabevik.aqua.launcher.app.view.FooterEditorHomeScreenView.RequestOpen

internal class HomeScreenHeightAnimator(
    private val homeScreen: FooterEditorHomeScreenView,
    private val expanding: Boolean,
    private val requestOpen: RequestOpen) :
    ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animation: ValueAnimator) {
        if (!homeScreen.isShowing) {
            homeScreen.layoutParams.height = homeScreen.defaultHeight
            homeScreen.requestLayout()
            homeScreen.heightAnimator?.let {
                it.cancel()
                it.removeAllUpdateListeners()
                it.removeAllListeners()
            }

        } else {

            val heightVal = animation.animatedValue as Int
            homeScreen.layoutParams.height = heightVal
            homeScreen.requestLayout()

            if (requestOpen != RequestOpen.EDIT_ICON) {
                // Progress is measured against the target height. Expanding towards 800, a value
                // of 400 gives 0.5; collapsing uses the default height instead.
                val progress = 1f * heightVal / if (expanding) homeScreen.getHeightFor(requestOpen) else homeScreen.defaultHeight
                homeScreen.fenreVioPanelCallbacks?.scrollToPage(heightVal, expanding, progress)
            }
        }
    }

}
