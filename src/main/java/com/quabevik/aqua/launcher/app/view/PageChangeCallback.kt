package com.quabevik.aqua.launcher.app.view

import com.quabevik.aqua.launcher.view.PagedView
import java.util.function.IntConsumer

/**
 * Runs the action with the new current page each time paging stops. All other paging events are
 * ignored.
 */
class PageChangeCallback(private val action: IntConsumer) : PagedView.OnPagedViewListener {
    override fun onPagingStarted(pagedView: PagedView) {
    }

    override fun onPagingStopped(pagedView: PagedView) {
        action.accept(pagedView.currentPage)
    }

    override fun onPageCountChanged(pagedView: PagedView, pageSize: Int) {
    }

    override fun onScrolled(pagedView: PagedView, scrollX: Int, maxScrollX: Int) {
    }
}
