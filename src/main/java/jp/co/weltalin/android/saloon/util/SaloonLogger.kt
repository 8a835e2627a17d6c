package jp.co.weltalin.android.saloon.util

import android.content.Context

/**
 * The search module's event log: an event goes to the module's [Logger] under its name.
 */
object SaloonLogger {
    @JvmStatic
    fun send(context: Context, eventName: String) {
        Logger.info("event %s (%s)", eventName, context.packageName)
    }
}
