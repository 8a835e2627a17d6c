/*
 * Drives the switch between the app list and the app search panel from animation callbacks, with
 * opening choosing the direction. On start it sets isOpening or isClosing. When closing, it also
 * clears, hides and disconnects the search panel and shows the app list at once. On end it clears
 * the flag; when opening, it then hides the app list, shows the panel, focuses the search field
 * and scrolls its scroll view back to the top.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import com.quabevik.aqua.launcher.buzzhome.R
import jp.co.weltalin.android.ult.UltConst
import app.quasalio.UltTracker

class CopyPanelConfirmListener(
    val opening: Boolean,
    val view: AllAppsNewView
) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        if (!opening) {
            view.isClosing = false
        } else {
            view.isOpening = false
            view.allAppsView?.visibility = View.INVISIBLE
            view.appSearchPanel?.apply {
                visibility = View.VISIBLE
                view.searchBarView?.getEditText()?.requestFocus()
                view.findViewById<View>(R.id.scroll).run {
                    visibility = View.VISIBLE
                    scrollTo(0, 0)
                }
                onPanelShown()
            }
        }
    }

    override fun onAnimationStart(animation: Animator) {
        if (opening) {
            view.isOpening = true
        } else {
            view.isClosing = true
            view.appSearchPanel?.apply {
                clearSearchText()
                hideKeyboard()
                UltTracker.clearSender(UltConst.PageType.APP_SEARCH_PANEL)
                buzzWordModuleService?.compositeDisposable?.dispose()
                visibility = View.INVISIBLE
            }
            view.allAppsView?.visibility = View.VISIBLE
        }
    }
}
