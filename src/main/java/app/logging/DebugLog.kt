package app.logging

/**
 * Debug switch of the A-Cookie library. YJACookieLibrary.init sets it; the library's debug-only
 * log lines are written only while it is true.
 */
object DebugLog {
    @JvmField
    var isDebug = false
}
