/*
 * Pins the PageType and Sec values this view package shares.
 */
package com.quabevik.aqua.launcher.app.view

import jp.co.weltalin.android.ult.UltConst.PageType
import jp.co.weltalin.android.ult.UltConst.Sec

object AnalyticsConstants {
    val PAGE_TYPE = PageType.BUZZMENU
    val SECTION = Sec.M_ITEM
}
