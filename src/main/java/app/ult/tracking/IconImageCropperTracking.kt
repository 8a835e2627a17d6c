/*
 * Pairs the UltConst section and page-type constants for the icon image cropper.
 */
package app.ult.tracking

import jp.co.weltalin.android.ult.UltConst

object IconImageCropperTracking {
    val sec = UltConst.Sec.ICON_IMAGE_CROPPER
    val pageType = UltConst.PageType.SINGLE_IMAGE_THEME_ICON_IMAGE_CROPPER
}
