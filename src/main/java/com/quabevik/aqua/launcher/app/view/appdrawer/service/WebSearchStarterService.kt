/*
 * Starts a browser web search for a keyword. Construction resolves the default browser through the
 * intent helper. Each search builds a search URI tagged with a fixed source, calls
 * trackAdjustEvent, and starts the browse intent with a scale-up animation from the given view.
 * Every collaborator is a constructor parameter, so each step can be replaced.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer.service

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.core.app.ActivityOptionsCompat
import app.support.CommonUtils2
import jp.co.weltalin.android.customlog.BrowserIntentHelper
import jp.co.weltalin.android.saloon.util.SearchUtil
import logging.ErrorLogger
import app.util.LauncherUtils

class WebSearchStarterService(
    private val adjustSearchLogger: CommonUtils2 = CommonUtils2(),
    private val uriFactory: (SearchUtil.SearchParams) -> Uri = { SearchUtil.buildSearchUri(it) },
    private val activityOptionsCompatFactory: (View?) -> ActivityOptionsCompat = { v ->
        // Scales up from the view's full measured bounds; without a view, plain options.
        if (v != null) ActivityOptionsCompat.makeScaleUpAnimation(v, 0, 0, v.measuredWidth, v.measuredHeight) else ActivityOptionsCompat.makeBasic()
    },
    private val activityStarter: (Context?, Intent, Boolean, Bundle?) -> Unit = { c, i, t, b -> LauncherUtils.startActivity(c, i, t, b) },
    private val intentBuilder: BrowserIntentHelper) {

    init {
        intentBuilder.resolveDefaultBrowser()
    }

    fun startWebSearch(view: View?, keyword: String?) {
        val params = SearchUtil.SearchParams()
        params.query = keyword
        params.source = "saloon_drawer"
        val uri = uriFactory.invoke(params)
        try {
            adjustSearchLogger.trackAdjustEvent()
            val options = activityOptionsCompatFactory.invoke(view)
            // The view's context is passed, so a null view gives the starter a null context.
            activityStarter.invoke(view?.context, intentBuilder.createBrowseIntent(uri, true), true, options.toBundle())
        } catch (e: ActivityNotFoundException) {
            ErrorLogger.logError(e)
        }

    }
}
