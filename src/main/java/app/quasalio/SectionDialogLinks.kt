/*
 * Builds, at construction, the link list for a dialog whose section the caller passes in, always
 * with OK and CANCEL links; UltTracker.logSectionView uses it, and pageType is the fixed
 * BADGE_PERMISSION_DIALOG value.
 */
package app.quasalio

import android.content.Context
import jp.co.weltalin.android.customlog.CustomLogList
import jp.co.weltalin.android.customlog.CustomLogMap
import jp.co.weltalin.android.ult.UltConst.PageType
import jp.co.weltalin.android.ult.UltConst.Sec
import jp.co.weltalin.android.ult.UltConst.Slk

class SectionDialogLinks(
    val context: Context?,
    val sec: Sec
) {
    companion object {
        val pageType = PageType.BADGE_PERMISSION_DIALOG
    }

    val links: CustomLogList<CustomLogMap> = LogModuleBuilder(
        listOf(
            LogModule(
                sec,
                Slk.OK,
                Slk.CANCEL
            )
        )
    ).logs

}
