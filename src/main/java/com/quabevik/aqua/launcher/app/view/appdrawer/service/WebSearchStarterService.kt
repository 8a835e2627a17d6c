package com.quabevik.aqua.launcher.app.view.appdrawer.service

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.core.app.ActivityOptionsCompat
import app.cache.SystemUtil
import app.support.CommonUtils2
import jp.co.weltalin.android.customlog.s_2
import jp.co.weltalin.android.saloon.util.SearchUtil
import logging.ErrorLogger
import app.util.LauncherUtils

/**
 * The defaults can be replaced. intentBuilder has no default and must be passed.
 */
class WebSearchStarterService(
    private val adjustSearchLogger: CommonUtils2 = CommonUtils2(),
    private val uriFactory: (SearchUtil.SearchParams) -> Uri = { SearchUtil.buildUrl(it) },
    private val activityOptionsCompatFactory: (View?) -> ActivityOptionsCompat = { SystemUtil.makeScaleUpActivityAnimation(it) },
    private val activityStarter: (Context?, Intent, Boolean, Bundle?) -> Unit = LauncherUtils::startActivityWithOptions,
    private val intentBuilder: s_2) {

    init {
        // Called once per instance, before any search.
        intentBuilder.e()
    }

    fun startWebSearch(view: View?, keyword: String?) {
        val params = SearchUtil.SearchParams()
        params.query = keyword
        params.source = "saloon_drawer"
        val uri = uriFactory.invoke(params)
        try {
            // Tracked before the start, so the event is counted even when no activity handles the
            // intent.
            adjustSearchLogger.trackAdjustEvent()
            val options = activityOptionsCompatFactory.invoke(view)
            // A null view passes a null context. Only ActivityNotFoundException is caught.
            activityStarter.invoke(view?.context, intentBuilder.c(uri, true), true, options.toBundle())
        } catch (e: ActivityNotFoundException) {
            ErrorLogger.logError(e)
        }

    }
}
