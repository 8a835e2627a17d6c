/*
 * Sends a screen log and then starts EICookie generation, whose result EICookieListener handles
 * through the shared callback field.
 */
package app.quasalio

import android.content.Context
import jp.co.weltalin.android.customlog.CustomLogEICookieManager
import jp.co.weltalin.android.ult.ual.ScreenName

object EICookieSender {
    @JvmField
    var callback: Callback? = null
    interface Callback {

    }

    @JvmStatic
    fun send(context: Context?, screenName: ScreenName) {
        screenName.sendLog()
        val manager = CustomLogEICookieManager(context)
        // The listener is attached before generation starts, so it is in place to receive the
        // outcome.
        manager.setCustomLogEICookieManagerListener(EICookieListener(manager))
        manager.generateEICookie()
    }
}
