/*
 * Pairs the UltConst section and page-type constants for custom icon choosing.
 */
package app.ult.tracking

import jp.co.weltalin.android.ult.UltConst

object IconChooserCustomTracking {
    val sec = UltConst.Sec.ICON_CHOOSER_CUSTOM
    val pageType = UltConst.PageType.SINGLE_IMAGE_THEME_ICON_CHOOSER_CUSTOM
}
