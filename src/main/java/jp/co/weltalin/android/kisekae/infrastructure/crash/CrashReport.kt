/*
 * Starts a SmartBeat session with a debug or release key and sends handled exceptions to it, each
 * tagged with its item's fixed issue number.
 */
package jp.co.weltalin.android.kisekae.infrastructure.crash

import android.app.Application

import com.smrtbeat.SmartBeat

object CrashReport {

    private lateinit var application: Application

    enum class AnaysisItem(
        val issueId: Int
    ) {
        PREVIOUS_FENREVIO (
            issueId = 1
        ),
        SEARCH_ACTIVITY(
            issueId = 2
        )
    }

    fun initialize(application: Application, debug: Boolean) {
        this.application = application
        SmartBeat.initAndStartSession(
            application,
            if (debug) "SMARTBEAT_API_KEY_DEBUG"
            else "SMARTBEAT_API_KEY_RELEASE"
        )
    }

    /**
     * Needs initialize to run first because application is lateinit; a null e leaves only the
     * issue tag and item name.
     */
    fun reportHandledException(item: AnaysisItem, e: Throwable?) {
        SmartBeat.logHandledException(
            application,
            AnalysisReport(item.issueId, item.name, e)
        )
    }
}
