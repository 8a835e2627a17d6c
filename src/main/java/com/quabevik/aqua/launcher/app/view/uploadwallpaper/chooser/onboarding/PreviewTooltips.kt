/*
 * Shows, hides and checks three preview tooltips, each made of a background view and an edge view
 * found by id inside the given parent.
 */
package com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.onboarding

import android.view.View
import com.quabevik.aqua.launcher.buzzhome.R

enum class PreviewTooltips(
    private val backgroundViewId: Int,
    private val edgeViewId: Int,
) {

    FIRST(R.id.first_popup, R.id.first_popup_edge),
    SECOND(R.id.second_popup, R.id.second_popup_edge),
    THIRD(R.id.third_popup, R.id.third_popup_edge),
    ;

    fun hide(parent: View) {
        // The parent must contain both ids, because a missing view makes this assignment fail.
        parent.findViewById<View>(backgroundViewId).visibility = View.GONE
        parent.findViewById<View>(edgeViewId).visibility = View.GONE
    }

    fun isVisible(parent: View): Boolean {
        // Only the background view is checked, so an edge left visible on its own still counts as
        // hidden.
        return parent.findViewById<View>(backgroundViewId).visibility == View.VISIBLE
    }

    fun show(parent: View) {
        parent.findViewById<View>(backgroundViewId).visibility = View.VISIBLE
        parent.findViewById<View>(edgeViewId).visibility = View.VISIBLE
    }

}
