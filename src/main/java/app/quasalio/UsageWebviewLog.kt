/*
 * Builds the log for the usage web view at construction, under section USAGE_WEBVIEW.
 */
package app.quasalio

import jp.co.weltalin.android.customlog.CustomLogLinkModuleCreator
import jp.co.weltalin.android.customlog.CustomLogList
import jp.co.weltalin.android.ult.UltConst

class UsageWebviewLog() {
    val logs: CustomLogList<Any> = CustomLogList()

    init {
        val module = CustomLogLinkModuleCreator(sec.value)
        // The module goes in with no links added, so logs holds one linkless entry.
        logs.add(module.get())
    }

    companion object {
        val sec: UltConst.Sec = UltConst.Sec.USAGE_WEBVIEW
        val pageType: UltConst.PageType = UltConst.PageType.USAGE_WEBVIEW
    }
}
