/*
 * Connects the search bar's callbacks to the all-apps view. Starting a search empties the grid
 * adapter, sets the vertical ordering preference and switches the search bar status. The shown and
 * drag-mode-back callbacks swap between the hide and show toggle animators, cancelling the other
 * one first. A settings click applies the visibility list's pending changes. The menu button
 * places the action menu near the screen's right edge, computes that position the first time and
 * keeps it, and logs the click.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer

import android.view.View
import app.cache.DimensionUtil
import app.quasalio.UltTracker
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys
import com.quabevik.aqua.launcher.app.appwidget.SearchBarViewStatus
import com.quabevik.aqua.launcher.app.view.SearchBarView
import jp.co.weltalin.android.ult.UltConst
import app.util3.CommonUtils2

/**
 * search bar view listener
 */
class SearchBarListener(private val allAppsView: AllAppsNewView): SearchBarView.SearchBarListener {
    override fun onSearchStart() {
        allAppsView.dropDragView?.let {
            it.removeUnfolderedItems()
            LauncherPrefsKeys.ALL_APPS_BY_VERTICAL_WITH_ORDER.setValue(it.context, true)
            it.appAdapter?.clear()
            it.notifyAdapterChanged()
        }
        allAppsView.viewModel?.setSearchBarStatus(SearchBarViewStatus.SEARCH)
    }

    override fun onSearchEnd() {
        allAppsView.visibilityListView?.apply { hideAppsThen(null) }
    }

    override fun onSearchBarShown() {
        if (allAppsView.isClosing) {
            return
        }
        // Cancelling and clearing the show animator first keeps both toggle animations from
        // running at once.
        allAppsView.showAnimator?.cancel()
        allAppsView.showAnimator = null

        allAppsView.hideAnimator = AllAppsNewView.createToggleAnimator(allAppsView, false).apply {
            start()
        }
    }

    override fun onSettingsClick() {
        allAppsView.visibilityListView?.apply { adapter?.applyChanges(hideAppAction, restoreVisibility) }
        allAppsView.viewModel?.setSearchBarStatus(SearchBarViewStatus.SEARCH)
    }

    override fun onViewClick(view: View) {
        allAppsView.actionMenuBuilder?.let {
            // hoverIndex and selectedIndex serve as the popup's x and y here; -1 in either means
            // they are not yet computed, so both are recomputed.
            if(allAppsView.hoverIndex == -1 || allAppsView.selectedIndex == -1){
                // x leaves the popup width plus 10dp free at the right edge, e.g. 1080 - 600 - 30
                // = 450 at 3x density.
                allAppsView.hoverIndex = (allAppsView.resources.displayMetrics.widthPixels - it.popupWidth - DimensionUtil.dpToPx(10))
                // y is the Apps view's top on screen, below the status bar, plus 7dp (0 without it).
                allAppsView.selectedIndex = allAppsView.allAppsView?.let { cv ->
                    val location = IntArray(2)
                    cv.getLocationOnScreen(location)
                    location[1] - CommonUtils2.getStatusBarHeight(cv.context) + DimensionUtil.dpToPx(7)
                } ?: 0
            }
            it.showAt(allAppsView.hoverIndex, allAppsView.selectedIndex)
        }
        UltTracker.logClickWithDefaults(allAppsView.context, UltConst.PageType.APPDRAWER, UltConst.Sec.A_SET, UltConst.Slk.ALLAPPS)
    }

    override fun onDragModeBack() {
        if (allAppsView.isOpening) {
            return
        }

        UltTracker.logClickWithDefaults(allAppsView.context, UltConst.PageType.APPDRAWER, UltConst.Sec.VERTICAL_DRAWER, UltConst.Slk.SEARCH_BOX)
        allAppsView.hideAnimator?.cancel()
        allAppsView.hideAnimator = null
        allAppsView.showAnimator = AllAppsNewView.createToggleAnimator(allAppsView, true).apply {
            start()
        }
    }

    override fun onDragModeSave() {
        allAppsView.dropDragView?.confirmIfChanged(SearchBarUpdateRunnable(allAppsView, 1))

    }
}
