/*
 * Handles a tapped app search result: logs two click events and a search result event carrying the
 * query and package, then passes the item to the panel's callback and has the clipboard module
 * save its text.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer

import android.content.Context
import android.view.View
import app.quasalio.UltTracker
import com.quabevik.aqua.launcher.model.ApplicationItem
import jp.co.weltalin.android.ult.UltConst.EventName
import jp.co.weltalin.android.ult.UltConst.Key
import jp.co.weltalin.android.ult.UltConst.PageType
import jp.co.weltalin.android.ult.UltConst.Sec
import jp.co.weltalin.android.ult.UltConst.Slk
import java.util.HashMap

class AppSearchResultListener(private val context: Context, private val panel: AppSearchPanel) : AppDrawerSearchAdapter.ItemClickCallback {
    override fun onItemClick(view: View, item: ApplicationItem) {
        panel.run {
            UltTracker.logClickWithDefaults(this@AppSearchResultListener.context, PageType.APP_SEARCH_PANEL, Sec.APP_SRCH, Slk.LAUNCH)
            // The second click is credited to the app drawer page, in the section that
            // getScrollSection returns.
            UltTracker.logClickWithDefaults(this@AppSearchResultListener.context, PageType.APPDRAWER, getScrollSection(), Slk.APP_SEARCH)
            val packageName = item.componentName?.packageName

            val parameters = HashMap<String, String>()
            // The logged query is limited to 300 characters
            searchEditText?.editableText?.toString()?.run {
                if (length > 300) substring(0, 300) else this
            }?.let {
                parameters[Key.QUERY.value] = it
            }
            packageName?.let { parameters[Key.PACKAGE.value] = it }

            UltTracker.logEvent(panel.context, PageType.APP_SEARCH_PANEL, EventName.APP_SEARCH_RESULT, parameters)

            callback?.onAppItemSelected(view, item)
            clipboardModule?.saveClipboardText()
        }
    }
}
