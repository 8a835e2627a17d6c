package com.quabevik.aqua.launcher.app.appwidget

import android.annotation.SuppressLint
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import app.cache.SystemUtil
import app.widget.WidgetPicker
import app.widget.WidgetResultListener
import com.quabevik.appwidget.AppWidgetConfigureActivity
import com.quabevik.appwidget.BuzzHomeAppWidgetManager
import com.quabevik.appwidget.LauncherAppWidgetProviderInfo
import jp.co.weltalin.android.ybrowser.SearchAppWidgetProvider

/**
 * Binds a picked widget, either as a built-in widget with its own ids or as a platform widget
 * through the host, and reports each outcome to an AppWidgetListener.
 */
class AppWidgetBinder(private val context: Context) {
    interface AppWidgetListener {
        fun onConfigureFinished(reason: Int)
        fun onWidgetResult(appWidgetId: Int, appWidget: LauncherAppWidgetProviderInfo,
                           reason: Int, category: String? = null, widgetId: String? = null)
        fun onWidgetError(appWidgetId: Int, appWidget: AppWidgetProviderInfo, reason: Int)
        fun onBindPermissionNeeded(appWidgetId: Int, appWidget: AppWidgetProviderInfo?): Boolean
        fun onWidgetAllocated(appWidgetId: Int, appWidget: AppWidgetProviderInfo)
    }

    /**
     * Subclasses override only the callbacks they need. Returning false from
     * onBindPermissionNeeded lets the binder start the system bind request itself.
     */
    open class NoOpAppWidgetListener: AppWidgetListener {
        override fun onConfigureFinished(reason: Int) {}
        override fun onWidgetResult(appWidgetId: Int, appWidget: LauncherAppWidgetProviderInfo, reason: Int, category: String?, widgetId: String?) {}
        override fun onWidgetError(appWidgetId: Int, appWidget: AppWidgetProviderInfo, reason: Int) {}
        override fun onBindPermissionNeeded(appWidgetId: Int, appWidget: AppWidgetProviderInfo?) = false
        override fun onWidgetAllocated(appWidgetId: Int, appWidget: AppWidgetProviderInfo) {}
    }

    /**
     * Declared nullable. When it is null, binding always goes through the ACTION_APPWIDGET_BIND
     * request.
     */
    private val appWidgetManager: AppWidgetManager? = AppWidgetManager.getInstance(context)

    private val cache = AppWidgetProviderInfoCache(context, appWidgetManager)

    /**
     * Same as bindWidget with createWidget false.
     */
    @SuppressLint("NewApi")
    fun bind(activity: WidgetPicker, requestCode: Int, host: LauncherAppWidgetHost,
             appWidgetInfo: LauncherAppWidgetProviderInfo, startConfigure: Boolean, listener: AppWidgetListener?) {
        bindWidget(activity, requestCode, host, appWidgetInfo, startConfigure, listener)
    }

    @SuppressLint("NewApi")
    fun bindWidget(activity: WidgetPicker, requestCode: Int, host: LauncherAppWidgetHost,
        appWidgetInfo: LauncherAppWidgetProviderInfo, startConfigure: Boolean, listener: AppWidgetListener?, createWidget: Boolean = false) {
        SystemUtil.flushCommands()
        // Built-in widgets take ids from BuiltInAppWidgetManager, not from the host, and never go
        // through system binding.
        if (appWidgetInfo.isBuzzAppWidgetProviderInfo()) {
            val builtInWidgetManager = BuzzHomeAppWidgetManager.getInstance(context)
            val appWidgetId = builtInWidgetManager.allocateWidgetId(context)
            // No activity is started here, so the result comes at once with reason 2 and
            // onWidgetAllocated is not called.
            if (!startConfigure) {
                listener?.onWidgetResult(appWidgetId, appWidgetInfo, 2)
                return
            }

            listener?.onWidgetAllocated(appWidgetId, appWidgetInfo.getAppWidgetProviderInfo())
            val configureIntent = Intent(activity as Context, AppWidgetConfigureActivity::class.java)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, appWidgetInfo.getProviderName(context))
                    .putExtra("extra_create_widget", createWidget)

            activity.startWidgetPicker(configureIntent, requestCode, object: WidgetResultListener {
                override fun onResult(requestId: Int, data: Intent?) {
                    listener?.onConfigureFinished(1)
                }

                override fun onRequestResult(requestId: Int, resultCode: Int, data: Intent?) {
                    // The configure activity may mark its result as a search widget, which
                    // replaces the reported info. The category and widgetId extras may be null.
                    val widgetInfo = if (data?.getBooleanExtra("extra_is_search_widget", false) == true) {
                        SearchAppWidgetProvider()
                    } else {
                        appWidgetInfo
                    }
                    val category = data?.getStringExtra("extra_widget_category")
                    val widgetId = data?.getStringExtra("extra_widget_id")
                    listener?.onWidgetResult(appWidgetId, widgetInfo, 1, category, widgetId)
                }
            })

            return
        }

        val appWidgetId = host.allocateAppWidgetId()
        val appWidgetProviderInfo = appWidgetInfo.getAppWidgetProviderInfo()
        //Bind app widget either indirectly or directly
        if (appWidgetManager == null || appWidgetProviderInfo == null || appWidgetProviderInfo.provider == null ||
            !appWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, appWidgetProviderInfo.provider)) {

            // When the listener takes over the missing permission, the allocated id is removed
            // from the host, because no bind follows here.
            if (listener?.onBindPermissionNeeded(appWidgetId, appWidgetProviderInfo) == true) {
                host.deleteAppWidget(appWidgetInfo.getProviderName(context), appWidgetId)
                return
            }

            val bindIntent = Intent(AppWidgetManager.ACTION_APPWIDGET_BIND)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, appWidgetProviderInfo?.provider)

            // The onResult path removes the allocated id before reporting completion.
            // onRequestResult carries on to configuration or reports the result.
            activity.startWidgetPicker(bindIntent, requestCode, object: WidgetResultListener {
                override fun onResult(requestId: Int, data: Intent?) {
                    host.deleteAppWidget(appWidgetInfo.getProviderName(context), appWidgetId)
                    listener?.onConfigureFinished(1)
                }

                override fun onRequestResult(requestId: Int, resultCode: Int, data: Intent?) {
                    if (startConfigure) {
                        startCustomConfigure(activity, requestId, host, appWidgetId, appWidgetInfo, listener)
                    } else
                        listener?.onWidgetResult(appWidgetId, appWidgetInfo, 1)
                }
            })


            return
        }

        // Reached only after a direct bind succeeded. Reason 2 marks a result with no activity
        // started.
        if (startConfigure) {
            // Launch configuration
            startCustomConfigure(activity, requestCode, host, appWidgetId, appWidgetInfo, listener)
        } else
            listener?.onWidgetResult(appWidgetId, appWidgetInfo, 2)
    }

    /**
     * onWidgetAllocated fires only when the provider declares a configure activity. Without one,
     * onWidgetError is reported with reason 1.
     */
    fun startConfigure(
        activity: WidgetPicker, requestCode: Int, host: LauncherAppWidgetHost,
        appWidgetId: Int, ai: AppWidgetProviderInfo, listener: AppWidgetListener
    ) {
        if (ai.configure == null) {
            // this appWidget has no configuration required on pick
            listener.onWidgetError(appWidgetId, ai, 1)
            return
        }
        listener.onWidgetAllocated(appWidgetId, ai)

        val intent = Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
            .setComponent(ai.configure)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)

        activity.startWidgetPicker(intent, requestCode, object : WidgetResultListener {
            override fun onResult(requestId: Int, data: Intent?) {
                host.deleteAppWidget(ai.provider, appWidgetId)
                listener.onConfigureFinished(1)
            }

            override fun onRequestResult(requestId: Int, resultCode: Int, data: Intent?) {
                listener.onWidgetError(appWidgetId, ai, 1)
            }
        })
    }

    fun startCustomConfigure(
        activity: WidgetPicker, requestCode: Int, host: LauncherAppWidgetHost,
        appWidgetId: Int, ai: LauncherAppWidgetProviderInfo, listener: AppWidgetListener?
    ) {
        // A null configuration, or one in ConfigureExclusions, counts as finished: the result is
        // reported with reason 1 and onWidgetAllocated is skipped.
        val configure = ai.getConfiguration(context)
        if (configure == null) {
            // this appWidget has no configuration required on pick
            listener?.onWidgetResult(appWidgetId, ai, 1)
            return
        }
        if (ConfigureExclusions.excludedComponents.contains(configure.flattenToString())) {
            listener?.onWidgetResult(appWidgetId, ai, 1)
            return
        }
        listener?.onWidgetAllocated(appWidgetId, ai.getAppWidgetProviderInfo())
        val intent = Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setComponent(configure)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)

        val launchParams = WidgetLaunchParams(listener, activity)
        // The configure intent is started, through the host, only when launchParams.listener is
        // non-null.
        if (launchParams.listener != null) {
            launchParams.host.startWidgetPickerWithHost(
                host, appWidgetId, intent, requestCode,
                AppWidgetHostCallback(launchParams, appWidgetId, ai, host)
            )
        }
    }

    /**
     * Reads of the cache lock on cache.
     */
    fun getProviderInfo(providerName: ComponentName) = synchronized(cache) {
        cache.getAppWidgetProviderInfo(providerName)
    }

    /**
     * The values are copied under the lock, so callers can iterate the list without holding it.
     */
    fun getAllProviderInfos() = synchronized(cache) {
        ArrayList(cache.getAllProviders())
    }
}
