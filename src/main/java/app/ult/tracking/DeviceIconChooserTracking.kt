/*
 * Pairs the UltConst section and page-type constants for the device icon chooser.
 */
package app.ult.tracking

import jp.co.weltalin.android.ult.UltConst

object DeviceIconChooserTracking {
    val sec = UltConst.Sec.ICON_CHOOSER_DEVICE_ICON_CHOOSER
    val pageType = UltConst.PageType.SINGLE_IMAGE_THEME_ICON_CHOOSER_DEVICE_ICON_CHOOSER
}
