/*
 * Handles four widget broadcast actions by checking the extras each one needs and then moving the
 * work onto a new thread. Any other action, or a missing or invalid extra, ends the broadcast with
 * no work done. Each accepted action calls goAsync() and passes the pending result to its task
 * along with a shared ReceiverHelper. The helper is created on first use and reports back to this
 * receiver through ConfigCallbacks.
 */
package com.quabevik.appwidget

import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.task.ConfigFileWriteTask
import app.task.DispatchRunnable
import app.task.ReceiverHelper
import app.task.SourceBoundsChangeTask
import app.task.TaskRunnable

abstract class BaseWidgetReceiver : BroadcastReceiver(), ReceiverHelper.ConfigCallbacks {

    private var helper: ReceiverHelper? = null

    /**
     * Creates the helper on the first call, keeps it in the field and sets this receiver as its
     * callbacks, so every later action in this instance reuses the same helper.
     */
    private fun ensureHelper(): ReceiverHelper {
        return (helper ?: ReceiverHelper().apply {
            callbacks = this@BaseWidgetReceiver
            helper = this
        })
    }

    override fun onReceive(context: Context, intent: Intent?) {
        val action = intent?.action
        // A null intent gives a null action, which is not in the list, so the receiver returns
        // before any helper is created.
        if (action !in listOf(
                "com.quabevik.aqua.appwidget.GET_CONFIG_DATA",
                "com.quabevik.aqua.appwidget.CHANGE_SOURCE_BOUNDS",
                "com.quabevik.aqua.appwidget.SET_CONFIG_DATA",
                "com.quabevik.aqua.appwidget.GET_VERSION"
            )) return
        val helper = ensureHelper()
        // Only the null-intent case could reach this point, and the action check above has already
        // dropped it.
        intent ?: return
        when (action) {
            "com.quabevik.aqua.appwidget.GET_CONFIG_DATA" -> {
                val widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
                if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) return
                val uri = intent.data ?: return
                val path = uri.path ?: return
                // goAsync() keeps the broadcast open after onReceive returns, and the task gets
                // the pending result so it can close the broadcast from its thread.
                val pendingResult = goAsync()
                Thread(ConfigFileWriteTask(widgetId, context, pendingResult, helper, uri, path)).start()
            }
            "com.quabevik.aqua.appwidget.CHANGE_SOURCE_BOUNDS" -> {
                val widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
                if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) return
                // The bounds come from the intent's sourceBounds; without them there is nothing to
                // apply, so the broadcast is dropped.
                val srcBounds = intent.sourceBounds ?: return
                val pendingResult = goAsync()
                Thread(SourceBoundsChangeTask(helper, context, widgetId, srcBounds, pendingResult)).start()
            }
            "com.quabevik.aqua.appwidget.SET_CONFIG_DATA" -> {
                val widgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)
                if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) return
                val uri = intent.data ?: return
                val path = uri.path ?: return
                val pendingResult = goAsync()
                Thread(DispatchRunnable(context, uri, path, widgetId, pendingResult, helper, 0)).start()
            }
            "com.quabevik.aqua.appwidget.GET_VERSION" -> {
                val pendingResult = goAsync()
                // GET_VERSION needs neither a widget id nor a URI, so it goes straight to its
                // task.
                Thread(TaskRunnable(helper, pendingResult, 0)).start()
            }
        }
    }
}
