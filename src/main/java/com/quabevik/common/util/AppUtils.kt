/*
 * Static helpers for binder flushing, screen state and network state, each reading the system
 * service it needs from the given context.
 */
package com.quabevik.common.util

import android.content.Context
import android.net.ConnectivityManager
import android.os.Binder
import android.os.PowerManager
import timber.log.Timber

object AppUtils {
    @JvmStatic
    fun clearBinderTransactionBuffer() {
        // Any Throwable from the flush is logged as a warning and not rethrown.
        try {
            Binder.flushPendingCommands()
        } catch (e: Throwable) {
            Timber.w(e)
        }
    }

    @JvmStatic
    fun isDeviceScreenOn(context: Context) = (context.getSystemService(Context.POWER_SERVICE) as PowerManager).isInteractive

    @JvmStatic
    fun isNetworkAvailable(context: Context?): Boolean {
        // A null context or a missing service gives false instead of throwing.
        val connectivityManager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val info = connectivityManager?.activeNetworkInfo
        return info?.isConnected ?: false
    }
}
