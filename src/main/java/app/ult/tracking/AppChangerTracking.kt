/*
 * Pairs the UltConst section and page-type constants for the app changer.
 */
package app.ult.tracking

import jp.co.weltalin.android.ult.UltConst

object AppChangerTracking {
    val sec = UltConst.Sec.APP_CHANGER
    val pageType = UltConst.PageType.SINGLE_IMAGE_THEME_APP_CHANGER
}
