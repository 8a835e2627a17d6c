/*
 * Builds the link log for the floating help view at construction: one module under FLOATING_HELP
 * with seven links. The companion also holds the page type and two event names for callers.
 */
package app.quasalio

import android.content.Context
import jp.co.weltalin.android.customlog.CustomLogLinkModuleCreator
import jp.co.weltalin.android.customlog.CustomLogList
import jp.co.weltalin.android.ult.UltConst

class FloatingHelpLog(val context: Context?) {
    /**
     * logs is declared before init, so it already exists when init adds the module; Kotlin runs
     * initializers in source order.
     */
    val logs: CustomLogList<Any> = CustomLogList()

    init {
        val helpModule: CustomLogLinkModuleCreator =
            CustomLogLinkModuleCreator(sec.value)
        helpModule.addLinks(UltConst.Slk.DEFAULT.value)
        helpModule.addLinks(UltConst.Slk.BUZZ_MENU.value)
        helpModule.addLinks(UltConst.Slk.BADGE.value)
        helpModule.addLinks(UltConst.Slk.APP_ADD.value)
        helpModule.addLinks(UltConst.Slk.KISEKAE.value)
        helpModule.addLinks(UltConst.Slk.HELP.value)
        helpModule.addLinks(UltConst.Slk.CLICK_AD.value)
        logs.add(helpModule.get())
    }

    companion object {
        val sec: UltConst.Sec = UltConst.Sec.FLOATING_HELP
        val pageType: UltConst.PageType = UltConst.PageType.FLOATING_HELP

        val helpEvent = UltConst.EventName.FLOATING_HELP
        val showAdsEvent = UltConst.EventName.SHOW_ADS_FL
    }
}
