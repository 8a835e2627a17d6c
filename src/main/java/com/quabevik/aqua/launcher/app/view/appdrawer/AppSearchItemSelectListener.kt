/*
 * On selecting a search result, clears the panel's dropEnabled flag so AppSearchTouchListener
 * watches moves again, then starts dragging the item from its view.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer

import android.view.View
import com.quabevik.aqua.launcher.model.ApplicationItem

class AppSearchItemSelectListener(private val panel: AppSearchPanel) : AppDrawerSearchAdapter.ItemClickCallback {
    override fun onItemClick(view: View, item: ApplicationItem) {
        panel.apply {
            dropEnabled = false
            AppSearchPanel.startItemDrag(this, view, item)
        }
    }
}
