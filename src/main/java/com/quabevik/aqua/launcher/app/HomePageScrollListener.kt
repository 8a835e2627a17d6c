/*
 * Counts how often the visible centre page changes while home is idle, and once paging stops after
 * enough changes it resets the count and, when a settings suggestion controller exists without a
 * dialog showing, unregisters itself from the desktop view.
 */
package com.quabevik.aqua.launcher.app

import com.quabevik.aqua.launcher.app.view.DesktopView
import com.quabevik.aqua.launcher.view.PagedView

class HomePageScrollListener(val activity: HomeActivity, val view: DesktopView?) : PagedView.OnPagedViewListener {

    val pageChangeCounter: HomeActivity.PositionHolder = HomeActivity.PositionHolder(5)

    /**
     * Starts from the saved home panel index, so scrolling away from that page counts as a change.
     */
    var lastCenterPage: Int? = LauncherPrefsKeys.desktopHomePanelIndex.getValue(activity)

    override fun onScrolled(view: PagedView, x: Int, y: Int) {
        if (!activity.isHomeIdle) return
        // onScrolled fires many times per swipe but counts only when the centre page differs; e.g.
        // moving from page 2 to 3 and back to 2 adds two.
        if (lastCenterPage == null || lastCenterPage != view.getVisibleCenterPage()) {
            lastCenterPage = view.getVisibleCenterPage()
            pageChangeCounter.count++
        }
    }

    override fun onPagingStarted(view: PagedView) { }

    override fun onPagingStopped(view: PagedView) {
        if (!activity.isHomeIdle) return
        // The count is reset here even when the controller is missing or its dialog is showing, so
        // counting starts again.
        if (pageChangeCounter.count >= pageChangeCounter.index) {
            pageChangeCounter.count = 0
            val controller = activity.homeSettingSuggestionController
            if (controller != null && !controller.dialogShowing) {
                this.view?.listeners?.remove(this)
            }
        }
    }

    override fun onPageCountChanged(view: PagedView, pageCount: Int) { }

}
