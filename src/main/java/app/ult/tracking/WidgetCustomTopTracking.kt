/*
 * Pairs the UltConst section and page-type constants for the custom widget top.
 */
package app.ult.tracking

import jp.co.weltalin.android.ult.UltConst

object WidgetCustomTopTracking {
    val sec = UltConst.Sec.ICON_CHOOSER_WIDGET_CUSTOM_TOP
    val pageType = UltConst.PageType.SINGLE_IMAGE_THEME_ICON_CHOOSER_WIDGET_CUSTOM_TOP
}
