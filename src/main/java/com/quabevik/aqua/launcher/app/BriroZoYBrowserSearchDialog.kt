/*
 * A BriroZoDialog variant with its own layout that wires two buttons and logs a page view as soon
 * as it is built. The init block creates the tracker, clears the sender for the tracker's page
 * type, and then logs a view with the tracker's log list. initViews attaches the market button and
 * delete button listeners. The title, icon, info, item list and loading overrides do nothing.
 */
package com.quabevik.aqua.launcher.app

import android.content.Context
import android.graphics.drawable.Drawable
import com.quabevik.aqua.launcher.app.obvator.recommendedapps.GooglePlayAppInfoCache
import app.clicks.ClickDispatcher
import com.quabevik.appwidget.ActionClickListener
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.FakeableItem
import android.view.View
import apps.loader.AppEntry
import app.quasalio.UltTracker
import app.eltaza.BrowserWidgetDialogActions

class BriroZoYBrowserSearchDialog(context: Context, fakeableItem: FakeableItem?, showDelete: Boolean) :
        BriroZoDialog(context, fakeableItem, showDelete) {

    val tracker: BrowserWidgetDialogActions

    override fun getLayoutId(): Int  = R.layout.fake_resolve_ybrowser_search_widget_dialog

    override fun initViews() {
        // This dialog is passed to both click listeners, with 7 for the market button and 6 for
        // the delete button.
        val actionClickListener = ActionClickListener(this, 7)
        findViewById<View>(R.id.fake_resolve_show_market).setOnClickListener(actionClickListener)
        findViewById<View>(R.id.delete_item).setOnClickListener(ClickDispatcher(this, 6))
    }

    override fun setTitle(label: String) {}

    override fun setIcon(drawable: Drawable) {}

    override fun showInfo(applicationInfo: GooglePlayAppInfoCache.GooglePlayAppInfo) {}

    override fun setItems(result: List<AppEntry>) {}

    override fun showLoading() {}

    companion object {
        @JvmField
        val NO_FLAGS = 0
    }

    init {
        tracker = BrowserWidgetDialogActions(context)
        val pageType = BrowserWidgetDialogActions.pageType
        // The sender is cleared before the view is logged, and both calls use the same page type.
        UltTracker.clearSender(pageType)
        UltTracker.logView(context, pageType, tracker.logList)
    }
}
