/*
 * Collects stored configuration URIs for a list of widget items on an IO coroutine and delivers
 * them to callbacks on the main thread. loadWidgetConfig resolves each item's provider, first
 * through BuzzHomeAppWidgetManager and then through the system widget manager, and skips
 * unresolved items. For Buzz providers it reads the URI saved under the item's widget id. The
 * returned Job lets the caller cancel the load; results go to onLoaded and failures to onError.
 */
package com.quabevik.aqua.launcher.app.appwidget

import android.content.Context
import com.quabevik.appwidget.AppWidgetHelper
import com.quabevik.appwidget.BuzzHomeAppWidgetManager
import com.quabevik.appwidget.GeneralAppWidgetProviderInfo
import com.quabevik.appwidget.LauncherAppWidgetProviderInfo
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.model.AppWidgetItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class BuzzAppWidgetConfigDataLoader (
    private val appWidgetItemList: List<AppWidgetItem>,
    private val onLoaded: (HashMap<AppWidgetItem, ByteArray>) -> Unit,
    private val onError: (Exception) -> Unit
) {

    fun loadWidgetConfig(context: Context): Job {
        return CoroutineScope(Dispatchers.IO).launch {

            val dao = AppWidgetHelper.getInstance(context).database
            val result = HashMap<AppWidgetItem, ByteArray>()

            var failureItem: AppWidgetItem? = null

            try {
                appWidgetItemList.forEach { appWidgetItem ->

                    val componentName = appWidgetItem.providerName
                    var providerInfo: LauncherAppWidgetProviderInfo? =
                        BuzzHomeAppWidgetManager.getInstance(context).findProviderInfo(context, componentName)

                    if (providerInfo == null) {
                        val info = LauncherApplication.getInstance()
                            .getAppWidgetManager()
                            .getAppWidgetProviderInfo(componentName)
                        if (info != null) {
                            providerInfo = GeneralAppWidgetProviderInfo(info)
                        }
                    }

                    if (providerInfo == null) return@forEach

                    // Set before the database read, so a later exception is reported against the
                    // last item whose provider resolved.
                    failureItem = appWidgetItem // loading 대상 항목 지정

                    if (providerInfo.isBuzzAppWidgetProviderInfo()) {
                        // Items with no stored record or URI are left out of the map; the URI
                        // string is stored as UTF-8 bytes.
                        val uri = dao.findByAppWidgetId(appWidgetItem.appWidgetId)?.uri

                        if (uri != null) {
                            result[appWidgetItem] = uri.toByteArray()
                        }
                    }
                }

                // Both callbacks are switched to the main dispatcher before running.
                withContext(Dispatchers.Main) {
                    onLoaded(result)
                }
            } catch (e: Exception) {
                // If nothing had reached this point before the exception, the original exception is reported
                // (wrapped, as callers take a RuntimeException).
                val error = failureItem?.let { GetWidgetConfigDataFailedException(context, it) }
                    ?: e as? RuntimeException ?: RuntimeException(e)
                withContext(Dispatchers.Main) {
                    onError(error)
                }
            }
        }
    }
}
