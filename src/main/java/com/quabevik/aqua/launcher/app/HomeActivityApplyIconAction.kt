/*
 * Clears the desktop panel controller's background state, then applies an icon uri to a panel.
 */
package com.quabevik.aqua.launcher.app

import android.view.View
import com.quabevik.aqua.launcher.model.Panel

internal class HomeActivityApplyIconAction(
        private val activity: HomeActivity,
        private val url: String?,
        private val panel: Panel?,
        private val panelView: View?,
) : () -> Unit {
    override fun invoke() {
        // A null controller skips both controller calls; applyIconUri still runs, and url, panel
        // or panelView may each be null.
        activity.desktopPanelController?.hidePanelBackground()
        activity.desktopPanelController?.updatePanelBackgrounds(null, null)
        activity.applyIconUri(url, panel, panelView)
    }
}
