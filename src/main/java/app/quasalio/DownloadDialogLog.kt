/*
 * Builds the link log for a download dialog when it is constructed: the download flag picks the
 * section and link set, and init stores one link module in logs.
 */
package app.quasalio

import android.content.Context
import jp.co.weltalin.android.customlog.CustomLogLinkModuleCreator
import jp.co.weltalin.android.customlog.CustomLogList
import jp.co.weltalin.android.ult.UltConst

class DownloadDialogLog(@JvmField val context: Context?, @JvmField val download: Boolean) {
    @JvmField
    val sec = if (download) UltConst.Sec.DOWNLOAD else UltConst.Sec.DOWNLOAD_SWITCH
    val logs: CustomLogList<Any> = CustomLogList()

    init {
        val module = CustomLogLinkModuleCreator(sec.value)
        module.addLinks(UltConst.Slk.OK.value)
        module.addLinks(UltConst.Slk.CANCEL.value)
        // With download false the module has four links (OK, CANCEL, ALL, WP_ICON); with download
        // true it has only OK and CANCEL.
        if (!download) {
            module.addLinks(UltConst.Slk.ALL.value)
            module.addLinks(UltConst.Slk.WP_ICON.value)
        }
        logs.add(module.get())
    }

    companion object {
        @JvmField
        val pageType = UltConst.PageType.FENREVIO_DOWNLOAD_DIALOG
    }
}
