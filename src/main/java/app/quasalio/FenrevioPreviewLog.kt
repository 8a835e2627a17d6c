/*
 * Builds the link log for the preview screen at construction: one module under HPK_PREV with four
 * links, OK, OK_CHECKED, OK_NO_CHECK and CANCEL, added in that order.
 */
package app.quasalio

import android.content.Context
import jp.co.weltalin.android.customlog.CustomLogLinkModuleCreator
import jp.co.weltalin.android.customlog.CustomLogList
import jp.co.weltalin.android.ult.UltConst

class FenrevioPreviewLog(@JvmField val context: Context?) {
    val logs: CustomLogList<Any> = CustomLogList()

    init {
        val module = CustomLogLinkModuleCreator(sec.value)
        module.addLinks(UltConst.Slk.OK.value)
        module.addLinks(UltConst.Slk.OK_CHECKED.value)
        module.addLinks(UltConst.Slk.OK_NO_CHECK.value)
        module.addLinks(UltConst.Slk.CANCEL.value)
        logs.add(module.get())
    }

    companion object {
        /**
         * JvmField exposes sec and pageType to Java callers as static fields of the outer class.
         */
        @JvmField
        val sec: UltConst.Sec = UltConst.Sec.HPK_PREV
        @JvmField
        val pageType: UltConst.PageType = UltConst.PageType.FENREVIO_PREVIEW
    }
}
