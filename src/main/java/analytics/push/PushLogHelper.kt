/*
 * Turns a push-originated intent into a tracking event on the home screen page type. Only intents
 * whose boolean extra "sendLog" is true are logged, carrying whichever of the push id and UA_A
 * values they hold.
 */
package analytics.push

import android.content.Context
import android.content.Intent
import jp.co.weltalin.android.ult.UltConst
import app.quasalio.UltTracker

class PushLogHelper {

    companion object {
        private val pushIdKey = UltConst.Key.PUSH_ID.value
        private val uaKey = UltConst.Key.UA_A.value
    }

    fun logIntentEvent(context: Context, intent: Intent?, eventName: UltConst.EventName) {
        // A null intent, or a "sendLog" flag that is missing or false, logs nothing.
        if (intent == null || !intent.getBooleanExtra("sendLog", false)) {
            return
        }

        val params = HashMap<String, String>()
        if (intent.hasExtra(pushIdKey)) {
            intent.getStringExtra(pushIdKey)?.let { params.put(pushIdKey, it) }
        }
        if (intent.hasExtra(uaKey)) {
            intent.getStringExtra(uaKey)?.let { params.put(uaKey, it) }
        }

        UltTracker.logEvent(context, UltConst.PageType.HOMESCREEN, eventName, params)
    }

}
