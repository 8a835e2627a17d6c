/*
 * Pairs the UltConst section and page-type constants for the widget changer.
 */
package app.ult.tracking

import jp.co.weltalin.android.ult.UltConst

object WidgetChangerTracking {
    val sec = UltConst.Sec.ICON_CHOOSER_WIDGET_CHANGER
    val pageType = UltConst.PageType.SINGLE_IMAGE_THEME_ICON_CHOOSER_WIDGET_CHANGER
}
