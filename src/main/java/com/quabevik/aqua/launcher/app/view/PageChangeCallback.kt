package com.quabevik.aqua.launcher.app.view

import com.quabevik.aqua.launcher.view.PagedView

/**
 * Runs the action on every page change. All other paging events are ignored.
 */
class PageChangeCallback(private val action: () -> Unit) : PagedView.OnPagedViewListener {
    override fun onScrollEnded(view: PagedView) {
    }

    override fun onPageChanged(view: PagedView, newCurrentPage: Int, totalFrom: Int) {
        action.invoke()
    }

    override fun onPageSelected(view: PagedView, page: Int) {
    }

    override fun onScrollStarted(view: PagedView) {
    }
}
