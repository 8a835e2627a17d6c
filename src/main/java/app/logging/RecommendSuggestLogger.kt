/*
 * Holds the context, the recommend section and floating search suggest dialog page type, and a log
 * list built once at construction from one module pairing that section with the SETTING and CANCEL
 * keys.
 */
package app.logging

import android.content.Context
import app.quasalio.LogModule
import app.quasalio.LogModuleBuilder
import jp.co.weltalin.android.customlog.CustomLogList
import jp.co.weltalin.android.customlog.CustomLogMap
import jp.co.weltalin.android.ult.UltConst

class RecommendSuggestLogger(@JvmField val context: Context) {
    companion object {
        @JvmField val section = UltConst.Sec.RECOMMEND
        @JvmField val pageType = UltConst.PageType.FLOATING_SEARCH_SUGGEST_DIALOG
    }

    val logList: CustomLogList<CustomLogMap> =
        LogModuleBuilder(listOf(LogModule(section, UltConst.Slk.SETTING, UltConst.Slk.CANCEL))).logs
}
