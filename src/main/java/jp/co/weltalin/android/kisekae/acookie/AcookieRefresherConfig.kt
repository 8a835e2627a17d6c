/*
 * Holds the getter and setter for the last refresh time in milliseconds, which default to the
 * launcher-preference lambdas, and a fixed refresh interval.
 */
package jp.co.weltalin.android.kisekae.acookie

import android.content.Context
import java.util.concurrent.TimeUnit

class AcookieRefresherConfig(
    val getLastMs: (Context) -> Long = GetLastMsLambda,
    val setLastMs: (Context, Long) -> Unit = SetLastMsLambda
) {
    companion object {
        @JvmField
        val REFRESH_INTERVAL_MS = TimeUnit.HOURS.toMillis(10)
    }
}
