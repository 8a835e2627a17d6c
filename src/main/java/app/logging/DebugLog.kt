package app.logging

import android.util.Log

/**
 * Debug switch of the A-Cookie library. YJACookieLibrary.init sets it; the library's debug-only
 * log lines are written only while it is true.
 */
object DebugLog {
    @JvmField
    var isDebug = false

    /** Writes one debug line under the library's tag while the switch is on. */
    @JvmStatic
    fun log(message: String) {
        if (isDebug) {
            Log.d("YJACookieLibrary", message)
        }
    }
}
