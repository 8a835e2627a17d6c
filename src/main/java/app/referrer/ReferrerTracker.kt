package app.referrer

import com.quabevik.common.util.TimberLog

/**
 * Notes the install referrer exactly as the store sent it, before the receiver converts and stores
 * it.
 */
object ReferrerTracker {
    @JvmStatic
    fun track(referrer: String?) {
        TimberLog.d("ReferrerTracker", "install referrer received: $referrer")
    }
}
