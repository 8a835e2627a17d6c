/*
 * Counts changes of the visible center page while home is idle, and after enough of them offers
 * the default-home suggestion once. onScrolled raises the shared counter each time the center page
 * differs from the last one seen. onPagingStopped checks that count against the holder's index.
 * Once the count reaches the index, the counter resets and the listener removes itself from the
 * desktop view.
 */
package com.quabevik.aqua.launcher.app

import com.quabevik.aqua.launcher.app.view.DesktopView
import com.quabevik.aqua.launcher.view.PagedView
import app.cache.SystemUtil

class DesktopPageChangeListener(private val desktopView: DesktopView, private val activity: HomeActivity) : PagedView.OnPagedViewListener {
    private val pageCounter = HomeActivity.PositionHolder(desktopView.childCount)
    /**
     * Starts from the stored home panel index, so staying on that panel doesn't count as a change;
     * a null value makes the first idle scroll count.
     */
    private var lastCenterPage = LauncherPrefsKeys.DESKTOP_HOME_PANEL_INDEX.getValue(activity)

    override fun onScrolled(view: PagedView, scrollX: Int, scrollY: Int) {
        if (!HomeActivity.isHomeIdle(activity)) return

        val currentCenterPage = lastCenterPage
        // For example, scrolling from page 2 to page 3 stores 3 and raises the count by one, and
        // further scrolls that stay on page 3 add nothing.
        if (currentCenterPage == null || currentCenterPage != view.visibleCenterPage) {
            lastCenterPage = view.visibleCenterPage
            pageCounter.count++
        }
    }

    override fun onPageCountChanged(view: PagedView, pageCount: Int) {

    }

    override fun onPagingStarted(view: PagedView) {

    }

    override fun onPagingStopped(view: PagedView) {
        if (!HomeActivity.isHomeIdle(activity)) return

        // After paging through as many pages as the desktop had, offer the default-home suggestion once
        val counter = pageCounter
        if (counter.count >= counter.index) {
            counter.count = 0
            // The suggestion appears only when this app isn't the default launcher, but the reset
            // and self-removal happen either way.
            if (!SystemUtil.isDefaultLauncher(activity)) {
                activity.showDefaultHomeSuggestionIfNeeded()
            }
            desktopView.listeners.remove(this)
        }
    }


}
