/*
 * Handles the outcome of a widget launch for one widget id and provider. onResult deletes the
 * widget through the host, then tells the listener that configuration has finished.
 * onRequestResult hands the id and provider info to the listener.
 */
package com.quabevik.aqua.launcher.app.appwidget

import android.content.Intent
import com.quabevik.appwidget.LauncherAppWidgetProviderInfo
import app.widget.WidgetResultListener

class AppWidgetHostCallback(
        val launchParams: WidgetLaunchParams,
        val appWidgetId: Int,
        val providerInfo: LauncherAppWidgetProviderInfo,
        val widgetCallback: LauncherAppWidgetHost) : WidgetResultListener {
    override fun onResult(resultCode: Int, data: Intent?) {
        widgetCallback.deleteAppWidget(providerInfo.getProviderName(launchParams.activity), appWidgetId)
        launchParams.listener?.run {
            onConfigureFinished(1)
        }
    }

    override fun onRequestResult(requestCode: Int, resultCode: Int, data: Intent?) {
        launchParams.listener?.onWidgetResult(appWidgetId, providerInfo, 1)
    }
}
