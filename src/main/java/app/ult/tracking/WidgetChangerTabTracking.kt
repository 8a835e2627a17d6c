/*
 * Widget changer tab section and page-type constants, exposed to Java as static fields.
 */
package app.ult.tracking

import jp.co.weltalin.android.ult.UltConst

object WidgetChangerTabTracking {
    @JvmField
    val sec = UltConst.Sec.ICON_CHOOSER_WIDGET_CHANGER_TAB
    @JvmField
    val pageType = UltConst.PageType.SINGLE_IMAGE_THEME_ICON_CHOOSER_WIDGET_CHANGER_TAB
}
