/*
 * Holds a fixed link list for the FAKE_OTHER_APP section, with PLAYSTORE and DELETE links, built
 * through LogModuleBuilder when an instance is made. sec and pageType are companion constants that
 * Java code reads as static fields.
 */
package app.quasalio

import android.content.Context
import jp.co.weltalin.android.customlog.CustomLogList
import jp.co.weltalin.android.customlog.CustomLogMap
import jp.co.weltalin.android.ult.UltConst.PageType
import jp.co.weltalin.android.ult.UltConst.Sec
import jp.co.weltalin.android.ult.UltConst.Slk

class EltaZaLinks(
    @JvmField val context: Context?
) {
    companion object {
        @JvmField
        val sec = Sec.FAKE_OTHER_APP
        @JvmField
        val pageType = PageType.FAKE_DIALOG
    }

    val links: CustomLogList<CustomLogMap> = LogModuleBuilder(
        listOf(
            LogModule(
                sec,
                Slk.PLAYSTORE,
                Slk.DELETE
            )
        )
    ).logs

}
