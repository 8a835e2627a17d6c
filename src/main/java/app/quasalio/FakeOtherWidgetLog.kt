/*
 * Builds the link log for the fake other-widget dialog at construction: one module under
 * FAKE_OTHER_WIDGET with PLAYSTORE and DELETE links, made through LogModuleBuilder.
 */
package app.quasalio

import android.content.Context
import jp.co.weltalin.android.customlog.CustomLogList
import jp.co.weltalin.android.customlog.CustomLogMap
import jp.co.weltalin.android.ult.UltConst

class FakeOtherWidgetLog(val context : Context?) {
    val logs: CustomLogList<CustomLogMap>

    init {
        logs = LogModuleBuilder(
            listOf(
                LogModule(
                    sec,
                    UltConst.Slk.PLAYSTORE,
                    UltConst.Slk.DELETE
                )
            )
        ).logs
    }

    companion object {
        val sec = UltConst.Sec.FAKE_OTHER_WIDGET
        val pageType = UltConst.PageType.FAKE_DIALOG
    }
}
