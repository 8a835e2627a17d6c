package com.quabevik.aqua.launcher.app.view.appdrawer

import android.view.View
import com.quabevik.aqua.launcher.model.ApplicationItem

class AppSearchItemSelectListener(private val panel: AppSearchPanel) : AppDrawerSearchAdapter.AppItemListener {
    override fun onItemSelected(view: View, item: ApplicationItem) {
        panel.apply {
            // Clearing dropEnabled lets AppSearchTouchListener handle moves again.
            dropEnabled = false
            startItemDrag(view, item)
        }
    }
}
