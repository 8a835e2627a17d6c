/*
 * Sends one UltTracker event on the app-change page, carrying the package name under the title
 * key, or "n/a" when it is null.
 */
package analytics

import android.content.Context
import app.quasalio.UltTracker
import jp.co.weltalin.android.ult.UltConst.EventName
import jp.co.weltalin.android.ult.UltConst.Key
import jp.co.weltalin.android.ult.UltConst.PageType

class AppChangeTracker(val context: Context) {

    fun trackEvent(eventName: EventName, packageName: String?) {
        UltTracker.sendEvent(context, PageType.APP_CHANGE, eventName, Key.TITLE, packageName ?: "n/a")
    }
}
