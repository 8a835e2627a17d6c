/*
 * Sends UltTracker click events for PLAYSTORE and DELETE under section FAKE_YJ_SHOPPNNG and page
 * type FAKE_DIALOG. For the combined action it sends a single view carrying both links.
 */
package app.eltaza

import android.content.Context
import app.quasalio.LogModule
import app.quasalio.LogModuleBuilder
import app.quasalio.UltTracker
import jp.co.weltalin.android.ult.UltConst

class ShoppingDialogActions(val context: Context) : ClickLogger {
    companion object {
        val sec = UltConst.Sec.FAKE_YJ_SHOPPNNG
        val pageType = UltConst.PageType.FAKE_DIALOG
    }

    override fun showPlayStore() {
        UltTracker.logClickWithDefaults(
                context,
                pageType,
                sec,
                UltConst.Slk.PLAYSTORE
        )
    }

    override fun showPlayStoreAndDelete() {
        // A fresh list is built per call, with one LogModule for each link, both tagged with this
        // class's sec.
        val logList = LogModuleBuilder(
                listOf(
                        LogModule(sec, UltConst.Slk.PLAYSTORE),
                        LogModule(sec, UltConst.Slk.DELETE)
                )
        ).logs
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
