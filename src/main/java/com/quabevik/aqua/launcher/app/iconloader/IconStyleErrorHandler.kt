/*
 * Groups icon-style drawables by style id and keeps per-style cache entries. It watches for
 * storage mounts and connectivity changes so that failed style loads can be retried. The
 * constructor registers one receiver for two filters. When media is mounted or the network becomes
 * available, the receiver clears the per-style cache entries and posts the retry runnable on the
 * main thread after a short delay.
 */
package com.quabevik.aqua.launcher.app.iconloader

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.os.Looper
import androidx.room.s_2
import com.quabevik.common.util.AppUtils
import com.quabevik.aqua.launcher.view.IconStyleDrawable

class IconStyleErrorHandler(val context: Context) {
    /**
     * Bound to the main looper, so the retry runnable always runs on the main thread.
     */
    val handler = Handler(Looper.getMainLooper())
    val viewsByStyleId = HashMap<String,MutableSet<IconStyleDrawable>>()
    val cachesByStyleId = HashMap<String,CacheEntry>()
    val storageNetworkReceiver = StorageNetworkReceiver()
    val retryRunnable: Runnable = s_2(this, 11)

    init {
        val filter = IntentFilter()
        filter.addAction("android.intent.action.MEDIA_MOUNTED")
        filter.addAction("android.intent.action.MEDIA_REMOVED")
        filter.addDataScheme("file")
        context.registerReceiver(storageNetworkReceiver, filter)
        // Kept as a separate filter because the first one names a file data scheme, and a
        // connectivity intent carries no data, so it would not match that filter.
        val connectivityFilter = IntentFilter()
        connectivityFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
        context.registerReceiver(storageNetworkReceiver, connectivityFilter)
    }

    fun addDrawable(styleId: String, drawable: IconStyleDrawable) {
        val set: MutableSet<IconStyleDrawable>?
        if (viewsByStyleId.containsKey(styleId)) {
            set = viewsByStyleId[styleId]
        } else {
            set = HashSet()
            viewsByStyleId[styleId] = set
        }
        // The set is a HashSet, so adding the same drawable twice for one style keeps a single
        // entry.
        set?.add(drawable)
    }

    enum class ErrorReason {
        ExternalStorageNotAvailable,
        Invalid,
        OutOfMemory,
        Unknown
    }

    inner class CacheEntry {
        var pending = false
        val drawables: MutableSet<IconStyleDrawable> = HashSet()
        var firstTime = -1L
        var lastTime = -1L
    }

    inner class StorageNetworkReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            val shouldRetry: Boolean
            if (action == "android.intent.action.MEDIA_MOUNTED") {
                shouldRetry = true
                cachesByStyleId.clear()
            } else if (action == "android.net.conn.CONNECTIVITY_CHANGE") {
                // Cache entries are cleared on every connectivity change, but a retry is scheduled
                // only when the network is available.
                shouldRetry = AppUtils.isNetworkAvailable(context)
                cachesByStyleId.clear()
            } else {
                shouldRetry = false
            }
            // Storage or network came back: schedule a retry, collapsing repeated broadcasts
            if (shouldRetry) {
                handler.removeCallbacks(retryRunnable)
                handler.postDelayed(retryRunnable, 100L)
            }
        }
    }
}
