/*
 * Adapts a picker result to the plain configure flow. onResult frees the widget id on the host and
 * reports onConfigureFinished(1). onRequestResult hands the same activity, host, id, provider info
 * and listener to AppWidgetBinder.startConfigure, using the request id it received.
 */
package com.quabevik.aqua.launcher.app.appwidget

import android.appwidget.AppWidgetProviderInfo
import android.content.Intent
import app.widget.WidgetPicker
import app.widget.WidgetResultListener

class BoundConfigureCallback(
    private val binder: AppWidgetBinder,
    private val activity: WidgetPicker,
    private val host: LauncherAppWidgetHost,
    private val appWidgetId: Int,
    private val info: AppWidgetProviderInfo,
    private val listener: AppWidgetBinder.AppWidgetListener
) : WidgetResultListener {
    override fun onResult(requestId: Int, data: Intent?) {
        host.deleteAppWidget(info.provider, appWidgetId)
        listener.onConfigureFinished(1)
    }

    override fun onRequestResult(requestId: Int, resultCode: Int, data: Intent?) {
        binder.startConfigure(activity, requestId, host, appWidgetId, info, listener)
    }
}
