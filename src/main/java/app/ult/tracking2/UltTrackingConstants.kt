/*
 * Fixed UltConst page type, section and Slk values; JvmField exposes each to Java as a static
 * field.
 */
package app.ult.tracking2

import jp.co.weltalin.android.ult.UltConst.PageType
import jp.co.weltalin.android.ult.UltConst.Sec
import jp.co.weltalin.android.ult.UltConst.Slk

object UltTrackingConstants {
    @JvmField val pageType = PageType.BUZZMENU

    @JvmField val section = Sec.M_RECOMMEND

    @JvmField val slk = Slk.DETAIL
}
