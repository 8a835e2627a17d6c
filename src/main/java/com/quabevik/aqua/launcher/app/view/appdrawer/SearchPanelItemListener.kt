/*
 * When a search result is clicked, turns off the panel's drop handling and starts dragging that
 * item from the clicked view.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer

import android.view.View
import com.quabevik.aqua.launcher.model.ApplicationItem

class SearchPanelItemListener(val panel: AppSearchPanel) : AppDrawerSearchAdapter.ItemClickCallback {

    override fun onItemClick(view: View, item: ApplicationItem) {
        panel.dropEnabled = false
        AppSearchPanel.startItemDrag(panel, view, item)
    }
}
