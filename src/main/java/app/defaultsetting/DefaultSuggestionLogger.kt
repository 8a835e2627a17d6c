package app.defaultsetting

import android.content.Context
import app.quasalio.UltTracker
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys
import jp.co.weltalin.android.ult.UltConst.EventName
import jp.co.weltalin.android.ult.UltConst.Key
import jp.co.weltalin.android.ult.UltConst.PageType
import jp.co.weltalin.android.ult.UltConst.Slk

/**
 * Ult logs of the default-home suggestion: the suggestion notification being shown, and this
 * launcher becoming the default while the suggestion was monitored.
 */
class DefaultSuggestionLogger {

    /** The suggestion notification was shown (IMPS), with the slk of the notification. */
    fun log(context: Context, slk: String) {
        UltTracker.logEventKey(context, PageType.HOMESCREEN, EventName.DEFAULT_SUGGESTION, Key.IMPS, slk)
    }

    /** The launcher was set as default after a suggestion; logged with the suggestion's stored slk. */
    fun sendDefaultSetLog(context: Context) {
        UltTracker.logEventKey(
            context, PageType.HOMESCREEN, EventName.DEFAULT_SUGGESTION, Key.SET,
            LauncherPrefsKeys.defaultSuggestionConversionLogValue.getValue(context) ?: Slk.ZERO_DAY_1.value
        )
    }
}
