/*
 * Reports the same events as the browser variant, but under section FAKE_Y_BROWSER_WIDGET. The
 * view list is built once per instance, and the combined callback clears the page type's sender
 * before logging that view.
 */
package app.eltaza

import android.content.Context
import app.quasalio.LogModule
import app.quasalio.LogModuleBuilder
import app.quasalio.UltTracker
import jp.co.weltalin.android.customlog.CustomLogList
import jp.co.weltalin.android.customlog.CustomLogMap
import jp.co.weltalin.android.ult.UltConst

class BrowserWidgetDialogActions(@JvmField val context: Context) : ClickLogger {
    companion object {
        @JvmField val sec = UltConst.Sec.FAKE_Y_BROWSER_WIDGET
        @JvmField val pageType = UltConst.PageType.FAKE_DIALOG
    }

    val logList: CustomLogList<CustomLogMap> = LogModuleBuilder(
            listOf(
                    LogModule(sec, UltConst.Slk.PLAYSTORE, UltConst.Slk.DELETE)
            )
    ).logs

    override fun showPlayStore() {
        UltTracker.logClickWithDefaults(
                context,
                pageType,
                sec,
                UltConst.Slk.PLAYSTORE
        )
    }

    override fun showPlayStoreAndDelete() {
        // Runs clearSender before logView and reuses the single list held in logList.
        UltTracker.clearSender(pageType)
        UltTracker.logView(context, pageType, logList)
    }

    override fun showDelete() {
        UltTracker.logClickWithDefaults(
                context,
                pageType,
                sec,
                UltConst.Slk.DELETE
        )
    }
}
