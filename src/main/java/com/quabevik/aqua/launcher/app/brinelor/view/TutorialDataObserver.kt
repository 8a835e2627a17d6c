/*
 * Fills a tutorial icon-edit fragment from a one-shot data event and sets up its dock and desktop
 * preview. The unwrapped data is stored on the fragment first, and every later step reads it back
 * from there. Its auto-rotate option decides whether the dock is filled or the tutorial dock panel
 * is hidden. A new setup service is then made for the desktop items, one panel view is built for
 * each item, and the desktop view is set up for paging. Last, a preview layout is queued on the
 * root view.
 */
package com.quabevik.aqua.launcher.app.brinelor.view

import android.view.View
import androidx.lifecycle.Observer
import com.quabevik.aqua.launcher.app.brinelor.TutorialChangeIconValues
import com.quabevik.aqua.launcher.app.brinelor.TutorialIconData
import com.quabevik.aqua.launcher.app.view.DockView
import com.quabevik.aqua.launcher.model.Panel
import com.quabevik.aqua.launcher.view.PageIndicatorView
import oneshot.SingleUseValue
import app.launcher.pageeffect.ScaleEffect

class TutorialDataObserver(
    private val fragment: TutorialIconEditFragment,
    private val dock: DockView,
    private val indicator: PageIndicatorView,
    private val rootView: View
) : Observer<Any?> {

    override fun onChanged(result: Any?) {
        // A result that is not a SingleUseValue holding TutorialIconData, null included, throws a
        // ClassCastException here.
        val value = (result as SingleUseValue<*>).value as TutorialIconData
        fragment.tutorialIconData = value
        // This check and the next one are exact opposites: with auto-rotate off the tutorial dock
        // panel is hidden, and with it on the dock is shown and filled with one view per dock
        // item.
        if (!fragment.tutorialIconData.workspaceDisplayOption.autoRotate) {
            fragment.tutorialDockPanel.visibility = View.GONE
        }
        if (fragment.tutorialIconData.workspaceDisplayOption.autoRotate) {
            dock.visibility = View.VISIBLE
            fragment.tutorialIconData.listDockItem.forEach { item ->
                dock.skipDefaultListeners = true
                dock.addView(dock.createItemView(item))
            }
        }
        fragment.setupIconService = TutorialSetupIconService(fragment.requireContext(), fragment.tutorialIconData.listDesktopItem)
        fragment.desktopView.setWorkspaceDisplayOptions(fragment.tutorialIconData.workspaceDisplayOption)
        fragment.desktopView.itemTouchDisabled = true
        fragment.tutorialIconData.listDesktopItem.forEach { item ->
            val panel = item as Panel
            val panelView = fragment.desktopView.createPanelView(panel)
            fragment.desktopView.addView(panelView)
            // This runs once for each panel added and works on the whole desktop view, so with
            // three panels the icons are set up three times.
            fragment.setupIconService.setupIcons(fragment.desktopView, TutorialChangeIconValues.WIDGETS_ONLY)
        }
        fragment.desktopView.listeners.add(fragment)
        fragment.desktopView.currentPage = 0
        fragment.desktopView.setScrollingEnabled(true)
        fragment.desktopView.setUseMatrixForLayoutScale(true)
        fragment.desktopView.setEnableCycleScrolling(false)
        fragment.desktopView.scrollTransitionEffect = ScaleEffect().also { it.altScale = true }
        fragment.desktopView.setPageIndicatorView(indicator)
        fragment.desktopView.setPreventItemLongClick(true)
        // Posting delays layoutPreview to a later main-thread pass, after the views added above
        // are in place.
        rootView.post { fragment.layoutPreview(rootView, false) }
    }
}
