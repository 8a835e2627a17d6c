/*
 * Runs search-assist work in the background, choosing a Processor by the intent action. onCreate
 * builds one processor per supported action. start() enqueues an intent carrying the action and a
 * query extra, and onHandleWork hands the extras to the matching processor. For SUGGEST,
 * onStartCommand first calls cancel() on that processor before passing the intent on.
 */
package jp.co.weltalin.android.saloon.service

import android.app.Service
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import androidx.core.app.JobIntentService
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.service.JobId
import jp.co.weltalin.android.saloon.processor.ClearProcessor
import jp.co.weltalin.android.saloon.processor.DeleteProcessor
import jp.co.weltalin.android.saloon.processor.Processor
import jp.co.weltalin.android.saloon.processor.StoreProcessor
import jp.co.weltalin.android.saloon.processor.SuggestProcessor
import search.SearchHistorySync

class AssistSearchService : JobIntentService() {
    /**
     * Set in onCreate, which runs before any work is handled; its keys are the action strings that
     * start() puts on the intent.
     */
    lateinit var processors: HashMap<String, Processor>

    override fun onCreate() {
        super.onCreate()

        val context = applicationContext
        val suggestProcessor = SuggestProcessor(context)
        val suggestionProcessor = SearchHistorySync(context, LauncherApplication.AppRuntime.requireInstance().userAgent)
        val storeProcessor = StoreProcessor(context)
        val deleteProcessor = DeleteProcessor(context)
        val clearProcessor = ClearProcessor(context)

        // Each processor is created once per service instance and reused for every intent that
        // instance handles.
        processors = hashMapOf(
            "jp.co.weltalin.android.saloon.intent.action.SUGGEST"                to suggestProcessor,
            "jp.co.weltalin.android.saloon.intent.action.SUGGESTION_AND_HISTORY" to suggestionProcessor,
            "jp.co.weltalin.android.saloon.intent.action.STORE"                  to storeProcessor,
            "jp.co.weltalin.android.saloon.intent.action.DELETE"                 to deleteProcessor,
            "jp.co.weltalin.android.saloon.intent.action.CLEAR"                  to clearProcessor)
    }

    override fun onHandleWork(intent: Intent) {
        // An intent without an action, or with one not in the map, is dropped silently.
        val action = intent.action ?: return
        processors[action]?.process(intent.extras)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        intent?.let {
            // SUGGEST also gets cancel() here, on the main thread, before its queued process
            // runs.
            if ("jp.co.weltalin.android.saloon.intent.action.SUGGEST" == intent.action) {
                processors[intent.action]?.cancel()
            }
        }
        super.onStartCommand(intent, flags, startId)
        // super still receives the intent, but its return value is replaced by START_NOT_STICKY in
        // every case.
        return Service.START_NOT_STICKY
    }

    companion object {
        @JvmStatic
        fun start(context: Context, action: String?, query: String?) {
            val serviceIntent = Intent(action)
            serviceIntent.setClass(context, AssistSearchService::class.java)
            serviceIntent.putExtra("jp.co.weltalin.android.saloon.intent.extra.QUERY", query)
            // Every action uses this class's single job id, so all actions share one work queue
            // and JobIntentService handles them one at a time in order.
            enqueueWork(
                context, ComponentName(
                    context.packageName,
                    AssistSearchService::class.java.name
                ),
                JobId.idOf(AssistSearchService::class.java), serviceIntent
            )
        }

        @JvmStatic
        fun startStore(context: Context, query: String?) {
            // Shortcut for the STORE action; a null query is passed on as a null extra.
            start(context, "jp.co.weltalin.android.saloon.intent.action.STORE", query)
        }
    }
}
