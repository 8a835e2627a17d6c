/*
 * Builds the link log for the update dialog at construction: one module under UPDATE_INFO with
 * SETTING, CLOSE and CLOSE_BK links, made through LogModuleBuilder.
 */
package app.quasalio

import android.content.Context
import jp.co.weltalin.android.customlog.CustomLogList
import jp.co.weltalin.android.customlog.CustomLogMap
import jp.co.weltalin.android.ult.UltConst

class UpdateDialogLog(val context: Context?) {
    /**
     * Assigned once in init, which is why it has no initializer here.
     */
    val logs: CustomLogList<CustomLogMap>

    init {
        logs = LogModuleBuilder(
            listOf(
                LogModule(
                    sec,
                    UltConst.Slk.SETTING,
                    UltConst.Slk.CLOSE,
                    UltConst.Slk.CLOSE_BK
                )
            )
        ).logs
    }

    companion object {
        val sec : UltConst.Sec = UltConst.Sec.UPDATE_INFO
        val pageType : UltConst.PageType = UltConst.PageType.UPDATE_DIALOG
    }
}
