/*
 * Binds app widgets for the launcher in two flows. The first is bindWidget. It takes a widget id
 * from BuzzHomeAppWidgetManager for built-in providers, or from the host for all others. It then
 * binds directly or through a WidgetPicker round trip, may start configuration, and reports the
 * outcome through AppWidgetListener. The second flow, auto-binding, is an AsyncTask that goes
 * through the workspace's AppWidgetItems one at a time. For each item it posts the bind to the
 * main thread, then blocks on an AppWidgetBindingStatus until the main thread marks it completed,
 * cancelled or due for retry. curRunningContext holds the current run, and startAutoBinding
 * cancels the previous run before starting a new one.
 */
package com.quabevik.aqua.launcher.app.appwidget

import android.annotation.SuppressLint
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.app.AlertDialog
import android.content.BroadcastReceiver
import android.content.DialogInterface
import android.net.Uri
import android.os.AsyncTask
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import app.cache.SystemUtil
import app.widget.WidgetPicker
import app.widget.WidgetResultListener
import com.quabevik.appwidget.AppWidgetConfigureActivity
import com.quabevik.appwidget.BuzzHomeAppWidgetManager
import com.quabevik.appwidget.LauncherAppWidgetProviderInfo
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.view.WorkspaceView
import com.quabevik.aqua.launcher.libcore.R
import com.quabevik.aqua.launcher.model.AbsItem
import com.quabevik.aqua.launcher.model.AppWidgetItem
import com.quabevik.aqua.launcher.model.ModelTreeUtil
import com.quabevik.aqua.launcher.model.Workspace
import com.quabevik.aqua.launcher.util.FakeableItemUtils
import com.quabevik.aqua.launcher.util.LauncherUtils
import com.quabevik.common.art.ActivityResultTemplate
import com.quabevik.common.ui.dialog.SafeAlertDialogBuilder
import com.quabevik.common.util.ThreadPoolManager
import com.quabevik.common.util.file.FileUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import jp.co.weltalin.android.ybrowser.SearchAppWidgetProvider

class AppWidgetBinder(private val context: Context) {
    /**
     * Callbacks for bindWidget and the configure methods. onBindPermissionNeeded returning true
     * makes the binder delete the allocated id and start nothing; onWidgetAllocated is called
     * before a configure activity is launched, so the listener learns the id while that activity
     * runs.
     */
    interface AppWidgetListener {
        fun onConfigureFinished(reason: Int)
        fun onWidgetResult(appWidgetId: Int, appWidget: LauncherAppWidgetProviderInfo,
                           reason: Int, category: String? = null, widgetId: String? = null)
        fun onWidgetError(appWidgetId: Int, appWidget: AppWidgetProviderInfo, reason: Int)
        fun onBindPermissionNeeded(appWidgetId: Int, appWidget: AppWidgetProviderInfo?): Boolean
        fun onWidgetAllocated(appWidgetId: Int, appWidget: AppWidgetProviderInfo)
    }

    /**
     * Base listener whose methods do nothing, so subclasses override only what they need; because
     * onBindPermissionNeeded returns false, bindWidget goes on to launch the system bind intent.
     */
    open class NoOpAppWidgetListener: AppWidgetListener {
        override fun onConfigureFinished(reason: Int) {}
        override fun onWidgetResult(appWidgetId: Int, appWidget: LauncherAppWidgetProviderInfo, reason: Int, category: String?, widgetId: String?) {}
        override fun onWidgetError(appWidgetId: Int, appWidget: AppWidgetProviderInfo, reason: Int) {}
        override fun onBindPermissionNeeded(appWidgetId: Int, appWidget: AppWidgetProviderInfo?) = false
        override fun onWidgetAllocated(appWidgetId: Int, appWidget: AppWidgetProviderInfo) {}
    }

    /**
     * May be null; bindWidget then treats the direct bind as failed and takes the bind-intent
     * path.
     */
    private val appWidgetManager: AppWidgetManager? = AppWidgetManager.getInstance(context)

    /**
     * Shared by getProviderInfo and getAllProviderInfos, which both lock on this object.
     */
    private val cache = AppWidgetProviderInfoCache(context, appWidgetManager)

    /**
     * Same as bindWidget with createWidget left at false.
     */
    @SuppressLint("NewApi")
    fun bind(activity: WidgetPicker, requestCode: Int, host: LauncherAppWidgetHost,
             appWidgetInfo: LauncherAppWidgetProviderInfo, startConfigure: Boolean, listener: AppWidgetListener?) {
        bindWidget(activity, requestCode, host, appWidgetInfo, startConfigure, listener)
    }

    /**
     * Reports reason 2 when an id is bound with no round trip, and reason 1 after a picker round
     * trip. Every allocated id either reaches onWidgetResult or onWidgetAllocated, or is deleted
     * from the host.
     */
    @SuppressLint("NewApi")
    fun bindWidget(activity: WidgetPicker, requestCode: Int, host: LauncherAppWidgetHost,
        appWidgetInfo: LauncherAppWidgetProviderInfo, startConfigure: Boolean, listener: AppWidgetListener?, createWidget: Boolean = false) {
        SystemUtil.flushCommands()
        // Built-in providers skip the system bind step entirely; their ids come from
        // BuzzHomeAppWidgetManager rather than from the host.
        if (appWidgetInfo.isBuzzAppWidgetProviderInfo()) {
            val builtInWidgetManager = BuzzHomeAppWidgetManager.getInstance(context)
            val appWidgetId = builtInWidgetManager.allocateWidgetId(context)
            // Without configuration the new id is reported at once, for example onWidgetResult(id,
            // info, 2).
            if (!startConfigure) {
                listener?.onWidgetResult(appWidgetId, appWidgetInfo, 2)
                return
            }

            listener?.onWidgetAllocated(appWidgetId, appWidgetInfo.getAppWidgetProviderInfo())
            // Built-in widgets are configured by the launcher's own AppWidgetConfigureActivity,
            // which gets the id, the provider name and the createWidget flag.
            val configureIntent = Intent(activity as Context, AppWidgetConfigureActivity::class.java)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, appWidgetInfo.getProviderName(context))
                    .putExtra("extra_create_widget", createWidget)

            activity.startWidgetPicker(configureIntent, requestCode, object: WidgetResultListener {
                override fun onResult(requestId: Int, data: Intent?) {
                    listener?.onConfigureFinished(1)
                }

                override fun onRequestResult(requestId: Int, resultCode: Int, data: Intent?) {
                    // The configure activity can turn the pick into a search widget; the listener
                    // then receives a new SearchAppWidgetProvider instead of the info that was
                    // picked. Category and widget id are passed through as read from the extras,
                    // or null when data is null.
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

        // Regular providers take their id from the host, so that id must be deleted from the host
        // on every path that abandons it.
        val appWidgetId = host.allocateAppWidgetId()
        val appWidgetProviderInfo = appWidgetInfo.getAppWidgetProviderInfo()
        //Bind app widget either indirectly or directly
        if (appWidgetManager == null || appWidgetProviderInfo == null || appWidgetProviderInfo.provider == null ||
            !appWidgetManager.bindAppWidgetIdIfAllowed(appWidgetId, appWidgetProviderInfo.provider)) {

            // A listener that takes over the permission request gets the id only for that call;
            // the binder deletes it right after.
            if (listener?.onBindPermissionNeeded(appWidgetId, appWidgetProviderInfo) == true) {
                host.deleteAppWidget(appWidgetInfo.getProviderName(context), appWidgetId)
                return
            }

            // The provider extra can be null here when the provider info or its provider was
            // missing, since the same branch handles those cases as well as a refused bind.
            val bindIntent = Intent(AppWidgetManager.ACTION_APPWIDGET_BIND)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_PROVIDER, appWidgetProviderInfo?.provider)

            activity.startWidgetPicker(bindIntent, requestCode, object: WidgetResultListener {
                override fun onResult(requestId: Int, data: Intent?) {
                    // In this branch onResult abandons the bind, so the allocated id is freed
                    // before the listener hears about it.
                    host.deleteAppWidget(appWidgetInfo.getProviderName(context), appWidgetId)
                    listener?.onConfigureFinished(1)
                }

                override fun onRequestResult(requestId: Int, resultCode: Int, data: Intent?) {
                    if (startConfigure) {
                        // The request id from the callback, not the original requestCode, is
                        // reused for the configure step.
                        startCustomConfigure(activity, requestId, host, appWidgetId, appWidgetInfo, listener)
                    } else
                        listener?.onWidgetResult(appWidgetId, appWidgetInfo, 1)
                }
            })


            return
        }

        // Reached only when bindAppWidgetIdIfAllowed returned true, so the id is already bound
        // without user interaction.
        if (startConfigure) {
            // Launch configuration
            startCustomConfigure(activity, requestCode, host, appWidgetId, appWidgetInfo, listener)
        } else
            listener?.onWidgetResult(appWidgetId, appWidgetInfo, 2)
    }

    /**
     * Configures a plain AppWidgetProviderInfo through its configure field, without the exclusion
     * list used by startCustomConfigure. A provider with no configure activity is reported as an
     * error (reason 1) and nothing is launched.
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

        // The onResult path deletes the id from the host by provider component, then reports
        // onConfigureFinished(1).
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

    /**
     * Configures a launcher provider using the activity returned by getConfiguration rather than
     * the raw configure field.
     */
    fun startCustomConfigure(
        activity: WidgetPicker, requestCode: Int, host: LauncherAppWidgetHost,
        appWidgetId: Int, ai: LauncherAppWidgetProviderInfo, listener: AppWidgetListener?
    ) {
        val configure = ai.getConfiguration(context)
        if (configure == null) {
            // this appWidget has no configuration required on pick
            listener?.onWidgetResult(appWidgetId, ai, 1)
            return
        }
        // The component is compared in flattenToString form, "package/class". If it equals an
        // entry in ConfigureExclusions, the widget is reported as ready (reason 1), exactly as if
        // it had no configure activity.
        if (ConfigureExclusions.excludedComponents.contains(configure.flattenToString())) {
            listener?.onWidgetResult(appWidgetId, ai, 1)
            return
        }
        // The listener is told of the id before the configure activity starts.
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
     * The providers are copied into a new ArrayList while the lock is held, so the caller can
     * iterate the copy after the lock is released.
     */
    fun getAllProviderInfos() = synchronized(cache) {
        ArrayList(cache.getAllProviders())
    }

    // Auto-binding of the fake widget items a restore leaves on the workspace (moved from the Java
    // twin, which built one binder per activity; here the activity's parts come with the call).
    private val handler = Handler(Looper.getMainLooper())
    /**
     * The only run that cancelBinding can reach; set by startAutoBinding and cleared when that
     * same context ends.
     */
    private var curRunningContext: BindingContext? = null

    private fun completeRunningBindingContext(bindingContext: BindingContext) {
        // A context that finishes after being replaced or cancelled must not clear the newer one.
        if (curRunningContext === bindingContext) curRunningContext = null
    }

    /**
     * Binds every fake widget of the workspace in turn, without asking the user; a run already
     * going is cancelled first (deleting the widget it was binding).
     */
    fun startAutoBinding(workspaceView: WorkspaceView, art: ActivityResultTemplate, host: LauncherAppWidgetHost) {
        // Any earlier run is cancelled with deletion, so a widget it was binding does not stay
        // half-bound.
        cancelBinding(true)
        // Binding goes through the application's LauncherAppWidgetManager, not the nullable
        // AppWidgetManager field above.
        val bindingContext = BindingContext(workspaceView, art, host, LauncherApplication.getInstance().appWidgetManager)
        curRunningContext = bindingContext
        bindingContext.autoBindingTask = AutoBindingTask(bindingContext)
        // Runs on the general thread pool, so the waiting loop does not hold AsyncTask's serial
        // executor.
        bindingContext.autoBindingTask!!.executeOnExecutor(ThreadPoolManager.getGeneralExecutor())
    }

    /**
     * Sets the flags that finishBinding checks and interrupts the background thread through
     * cancel(true). The interrupt wakes a pending wait(), after which waitForCompletion sees
     * isCancelled and ends the run. A main-thread bind already in flight still completes; with
     * deleteCurBindingWidget true it then deletes its widget.
     */
    fun cancelBinding(deleteCurBindingWidget: Boolean) {
        curRunningContext?.let {
            it.hasCancelRequest = true
            it.deleteCurBindingWidgetWhenCanceled = deleteCurBindingWidget
            it.autoBindingTask?.cancel(true)
            it.autoBindingTask = null
        }
        curRunningContext = null
    }

    /**
     * Returns true only when a bind was started. The caller must then wait for the listener to
     * complete the status; when false is returned, the caller completes it itself.
     */
    private fun bindFakeAppWidgetSilently(bindingContext: BindingContext, v: View, appWidgetItem: AppWidgetItem,
                                          providerInfo: LauncherAppWidgetProviderInfo, completeStatus: AppWidgetBindingStatus): Boolean {
        val hasFakeData = appWidgetItem.fakeData.extraDatas != null
        // Example: a fake item with no extraDatas whose provider has a configure activity gives
        // false, because binding it would need user input.
        val needToConfigure = providerInfo.getAppWidgetProviderInfo() != null && providerInfo.getConfiguration(context) != null
        // A silent bind proceeds when there is extra data, or when the provider has no configure
        // activity; otherwise nothing starts and the caller completes the status.
        if (!hasFakeData && needToConfigure) return false
        Log.d(TAG, "silent bindAndResolveFakeAppWidget : $appWidgetItem")
        bindingContext.switchBindingItem(appWidgetItem)
        // startConfigure is false, so this bind never opens a configure activity; config data goes
        // to the provider by broadcast instead.
        bindingContext.appWidgetManager.bindAppWidget(bindingContext.art, REQUEST_BIND_APPWIDGET, bindingContext.host,
            providerInfo, false, FakeWidgetBindListener(bindingContext, v, appWidgetItem, providerInfo, completeStatus))
        return true
    }

    /**
     * Handles the result of binding one fake item and always ends by completing completeStatus,
     * directly or through a dialog, so the waiting auto-binding thread is released.
     */
    private inner class FakeWidgetBindListener(
        val bindingContext: BindingContext, val v: View, val appWidgetItem: AppWidgetItem,
        val launcherProviderInfo: LauncherAppWidgetProviderInfo, val completeStatus: AppWidgetBindingStatus
    ) : LauncherAppWidgetManager.OnBindAppWidgetListener {
        /**
         * Null until the first successful bind with extra data, and used as the marker that the
         * config broadcast was sent.
         */
        private var configResultReceiver: BroadcastReceiver? = null

        private fun finishBinding(appWidgetId: Int, providerInfo: LauncherAppWidgetProviderInfo, bindMethod: Int) {
            // A cancel requested with deletion wins over a successful bind.
            if (bindingContext.hasCancelRequest && bindingContext.deleteCurBindingWidgetWhenCanceled) {
                Log.d(TAG, "hasBindingCancelRequest detected, delete binded widget $appWidgetId, $appWidgetItem")
                bindingContext.host.deleteAppWidget(providerInfo.getProviderName(context), appWidgetId)
                handleBindingFailed(bindMethod)
                return
            }
            // Clears the current item before saving, so switchBindingItem also resets
            // doingConfigure.
            bindingContext.switchBindingItem(null)
            // The item is saved as a real widget, so auto-binding skips it from now on.
            appWidgetItem.fakeData = null
            appWidgetItem.appWidgetId = appWidgetId
            LauncherApplication.getInstance().itemDao.save(appWidgetItem)
            // A view that has already been detached is left alone; the saved item still becomes a
            // real widget.
            val parent = v.parent as ViewGroup?
            if (parent != null) {
                parent.removeView(v)
                parent.addView(bindingContext.workspaceView.desktopView.createItemView(appWidgetItem))
            }
            // Completing with the defaults (not cancelled, no retry) moves the run on to the next
            // item.
            completeStatus.setCompleted()
        }

        private fun handleBindingFailed(bindMethod: Int) {
            // Whatever the outcome, the current item is cleared before status is reported.
            bindingContext.switchBindingItem(null)
            // bind method 1: the user cancelled the binding. OK stops auto-binding, Cancel retries
            // this item; the dialog closes only through its buttons.
            if (bindMethod == 1 && bindingContext.autoBindingTask != null) {
                // OK completes with canceled=true, which makes waitForCompletion return false and
                // ends the run; Cancel completes with needRetry, which puts the item back at the
                // front of the list.
                val clickListener = DialogInterface.OnClickListener { _, which ->
                    if (which == AlertDialog.BUTTON_POSITIVE) completeStatus.setCompleted(true)
                    else if (which == AlertDialog.BUTTON_NEGATIVE) completeStatus.setCompleted(false, true)
                }
                SafeAlertDialogBuilder(context)
                    .setTitle(R.string.appwidget_auto_binding_user_canceled_title)
                    .setMessage(R.string.appwidget_auto_binding_user_canceled_message)
                    .setPositiveButton(R.string.ok, clickListener)
                    .setNegativeButton(R.string.cancel, clickListener)
                    .setCancelable(false)
                    .setOnDismissListener { if (!completeStatus.isCompleted) completeStatus.setCompleted(true) }
                    .setOnKeyListener { _, _, _ -> true }
                    .show()
            } else {
                // Failures outside auto-binding, or with another bindMethod, just move on to the
                // next item.
                completeStatus.setCompleted()
            }
        }

        override fun onBindSuccess(appWidgetId: Int, providerInfo: LauncherAppWidgetProviderInfo, bindMethod: Int) {
            // A different provider means another widget was bound than the fake one stands for.
            if (launcherProviderInfo.getProviderName(context) != providerInfo.getProviderName(context)) {
                bindingContext.host.deleteAppWidget(providerInfo.getProviderName(context), appWidgetId)
                handleBindingFailed(bindMethod)
                return
            }
            // With no extraDatas there is nothing to hand to the provider, so the widget is saved
            // as it is.
            val extraDatas = appWidgetItem.fakeData.extraDatas
            // The receiver is set on the first success, so a success reported back through
            // configureAppWidget goes straight to finishBinding.
            if (extraDatas == null || configResultReceiver != null) {
                finishBinding(appWidgetId, providerInfo, bindMethod)
                return
            }
            // The config bytes go to a new temp file; the provider receives it as a file Uri.
            val configDataFile: File = FileUtils.getNewGlobalTempFile(context)
            try {
                FileOutputStream(configDataFile).use { it.write(extraDatas) }
            } catch (e: Exception) {
                e.printStackTrace()
                val message = if (e is IOException && !LauncherApplication.isExternalStorageWritable())
                    R.string.error_msg_external_storage_not_available else R.string.error_msg_unknown
                configDataFile.delete()
                LauncherUtils.showToast(context, message)
                // When the write fails, the file is removed and the item fails through the same
                // path as a failed bind.
                onBindFailed(bindMethod)
                return
            }
            val intent = Intent("com.quabevik.aqua.appwidget.SET_CONFIG_DATA")
                .setComponent(launcherProviderInfo.getProviderName(context))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId)
                .setData(Uri.fromFile(configDataFile))
            // Kept so the receiver can pass this listener back into configureAppWidget; inside the
            // object expression, this refers to the receiver.
            val selfListener = this
            configResultReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    // The temp file is deleted whatever code comes back.
                    configDataFile.delete()
                    // 100: the provider took the data. 0 (nobody answered) or 200 fall back to the
                    // configure activity outside auto-binding; anything else fails the item.
                    val code = resultCode
                    val autoBinding = bindingContext.autoBindingTask != null
                    // Example: code 200 during auto-binding fails this test, and because it is not
                    // 100 the widget is deleted and the item fails.
                    if ((code == RESULT_CONFIG_UNSUPPORTED_WIDGET || code == 200) && !autoBinding) {
                        bindingContext.appWidgetManager.configureAppWidget(bindingContext.art, REQUEST_BIND_APPWIDGET,
                            bindingContext.host, appWidgetId, launcherProviderInfo, selfListener)
                    } else if (code == 100) {
                        finishBinding(appWidgetId, providerInfo, bindMethod)
                    } else {
                        bindingContext.host.deleteAppWidget(providerInfo.getProviderName(context), appWidgetId)
                        handleBindingFailed(bindMethod)
                    }
                }
            }
            // Ordered broadcast to the provider component with initial result code 0.
            // configResultReceiver runs last and sees the code the provider set, or 0 if nothing
            // changed it.
            context.sendOrderedBroadcast(intent, null, configResultReceiver, null, RESULT_CONFIG_UNSUPPORTED_WIDGET, null, null)
        }

        /**
         * Failed binds share the dialog-or-continue handling above.
         */
        override fun onBindFailed(bindMethod: Int) = handleBindingFailed(bindMethod)

        override fun onBindByIntent(appWidgetId: Int, providerInfo: AppWidgetProviderInfo?): Boolean {
            // Auto-binding never asks the user: a widget that needs the bind dialog ends the run.
            completeStatus.setCompleted(true)
            return true
        }

        override fun onConfigureActivityLaunched(appWidgetId: Int, providerInfo: AppWidgetProviderInfo?) {
            // Marks that a configure activity is open for the current item; switchBindingItem
            // clears the mark.
            bindingContext.doingConfigure = true
        }
    }

    /** Written on the main thread, waited on by the auto-binding thread. */
    private class AppWidgetBindingStatus {
        @JvmField @Volatile var isCompleted = false
        @Volatile var needRetry = false
        @Volatile var canceled = false

        @JvmOverloads
        fun setCompleted(canceled: Boolean = false, needRetry: Boolean = false) = synchronized(this) {
            isCompleted = true
            this.needRetry = needRetry
            this.canceled = canceled
            (this as Object).notify()
        }
    }

    /**
     * State of one auto-binding run, shared by the background task and the main-thread callbacks.
     */
    private class BindingContext(val workspaceView: WorkspaceView, val art: ActivityResultTemplate,
                                 val host: LauncherAppWidgetHost, val appWidgetManager: LauncherAppWidgetManager) {
        var autoBindingTask: AutoBindingTask? = null
        var curBindingItem: AbsItem? = null
        @Volatile var doingConfigure = false
        @Volatile var hasCancelRequest = false
        /**
         * Read only after hasCancelRequest is seen, in finishBinding.
         */
        var deleteCurBindingWidgetWhenCanceled = false

        /**
         * Called with the item before a bind and with null after it ends.
         */
        fun switchBindingItem(item: AbsItem?) {
            curBindingItem = item
            doingConfigure = false
        }
    }

    @Suppress("DEPRECATION")
    private inner class AutoBindingTask(val bindingContext: BindingContext) : AsyncTask<Void, Void, Void>() {
        // Read on the starting thread, before the background work begins.
        private val workspace = bindingContext.workspaceView.tag as Workspace

        /**
         * Collects every AppWidgetItem, fake or real, and leaves filtering to the posted block.
         * Example: with [A, B], if A needs a retry the list becomes [A, B] again, so A is tried
         * before B. Any Throwable is printed and ends the run.
         */
        override fun doInBackground(vararg params: Void?): Void? {
            try {
                val items = ArrayList<AppWidgetItem>()
                ModelTreeUtil.traverse(workspace) { _, item -> if (item is AppWidgetItem) items.add(item) }
                // One item at a time: each bind runs on the main thread while this thread waits.
                while (items.isNotEmpty()) {
                    val item = items.removeAt(0)
                    val status = AppWidgetBindingStatus()
                    handler.post {
                        val v = bindingContext.workspaceView.findViewWithTag<View>(item)
                        val providerInfo = if (v != null && item.isFake) LauncherAppWidgetManager.getLauncherProviderInfo(
                            context, FakeableItemUtils.getFakeItemAppComponentName(item)) else null
                        // Missing views, real widgets and uninstalled providers are skipped.
                        if (v == null || providerInfo == null || !bindFakeAppWidgetSilently(bindingContext, v, item, providerInfo, status))
                            status.setCompleted()
                    }
                    // False means the run was cancelled, so the remaining items are left as they
                    // are.
                    if (!waitForCompletion(status)) return null
                    if (status.needRetry) items.add(0, item)
                }
                Log.d(TAG, "AppWidgetAutoBinding completed, in waiting thread")
            } catch (th: Throwable) {
                (th as java.lang.Throwable).printStackTrace()
            }
            return null
        }

        /**
         * When the run was replaced, curRunningContext already holds another context, so only this
         * task's own reference is cleared.
         */
        override fun onCancelled() {
            bindingContext.autoBindingTask = null
            completeRunningBindingContext(bindingContext)
        }

        override fun onPostExecute(result: Void?) {
            bindingContext.autoBindingTask = null
            completeRunningBindingContext(bindingContext)
        }

        /**
         * Rechecks isCompleted inside the lock before waiting, so a notify that arrives between
         * the loop test and wait() is not lost. The loop also handles spurious wakeups and the
         * InterruptedException that cancel(true) causes.
         */
        private fun waitForCompletion(status: AppWidgetBindingStatus): Boolean {
            // Cancellation is only seen when the loop wakes; a cancelled status ends the whole run.
            while (!status.isCompleted) {
                if (isCancelled) return false
                synchronized(status) {
                    try {
                        if (!status.isCompleted) (status as Object).wait()
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                    if (status.canceled) return false
                }
            }
            return !status.canceled
        }
    }

    companion object {
        const val TAG = "AppWidgetBinder"
        /**
         * Initial result code of the config broadcast, which is also what comes back when no
         * receiver sets a code.
         */
        private const val RESULT_CONFIG_UNSUPPORTED_WIDGET = 0
        /**
         * Request code for every bind and configure that auto-binding starts.
         */
        private const val REQUEST_BIND_APPWIDGET = 3
    }
}
