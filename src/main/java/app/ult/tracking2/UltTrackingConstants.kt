package app.ult.tracking2

import jp.co.weltalin.android.ult.UltConst.PageType
import jp.co.weltalin.android.ult.UltConst.Sec
import jp.co.weltalin.android.ult.UltConst.Slk

/**
 * Fixed ULT page type, section and slk values shared by tracking calls.
 */
object UltTrackingConstants {
    val pageType = PageType.BUZZMENU

    val section = Sec.M_RECOMMEND

    val slk = Slk.DETAIL
}
