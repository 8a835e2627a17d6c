/*
 * Supplies the widget list fragment with a page source that fetches ready widgets ten at a time
 * and wraps each one as a list item.
 */
package com.quabevik.appwidget

import com.quabevik.common.ui.PageableListItem
import app.widget.binding.PageableListSource
import com.quabevik.aqua.homepackbuzz.client.api.PageRequest

class WidgetListFragment() : ServiceListFragment() {

    override fun getPageLoader(): PageableListSource {
        return WidgetPageSource()
    }

    inner class WidgetPageSource : PageableListSource() {

        override fun getItems(): MutableList<PageableListItem> {
            // Requests the current pageIndex with page size 10, filtered to status READY. A null
            // result returns an empty list and leaves pageCount as it was.
            val paged = fetchWidgetPage(null, "READY", PageRequest(pageIndex, 10))
            var items = mutableListOf<PageableListItem>()
            paged?.let {
                pageCount = it.totalPages
                it.content.forEach {
                    items.add(ServiceListFragment.WidgetListItem(itemContext, thumbnailLoader, it))
                }
            }
            return items
        }
    }
}
