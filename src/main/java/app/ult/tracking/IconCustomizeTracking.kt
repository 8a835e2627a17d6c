/*
 * Pairs the UltConst section and page-type constants for icon customizing.
 */
package app.ult.tracking

import jp.co.weltalin.android.ult.UltConst

object IconCustomizeTracking {
    val sec = UltConst.Sec.ICON_CHOOSER_ICON_CUSTOMIZE
    val pageType = UltConst.PageType.SINGLE_IMAGE_THEME_ICON_CHOOSER_ICON_CUSTOMIZE
}
