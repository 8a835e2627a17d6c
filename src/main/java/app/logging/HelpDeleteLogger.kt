/*
 * Holds the context, the help section and floating delete dialog page type, and a log list built
 * once at construction from one module pairing that section with the OK and CANCEL keys.
 */
package app.logging

import android.content.Context
import app.quasalio.LogModule
import app.quasalio.LogModuleBuilder
import jp.co.weltalin.android.customlog.CustomLogList
import jp.co.weltalin.android.customlog.CustomLogMap
import jp.co.weltalin.android.ult.UltConst

class HelpDeleteLogger(@JvmField val context: Context) {
    companion object {
        @JvmField val section = UltConst.Sec.HELP
        @JvmField val pageType = UltConst.PageType.FLOATING_DELETE_DIALOG
    }

    val logList: CustomLogList<CustomLogMap> =
        LogModuleBuilder(listOf(LogModule(section, UltConst.Slk.OK, UltConst.Slk.CANCEL))).logs
}
