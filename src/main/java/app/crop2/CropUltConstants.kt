/*
 * Holds the tracking section and page type used by the image cropper screen.
 */
package app.crop2

import jp.co.weltalin.android.ult.UltConst

internal class CropUltConstants {
    val SEC = UltConst.Sec.IMAGE_CROPPER
    val PAGE_TYPE = UltConst.PageType.SINGLE_IMAGE_THEME_IMAGE_CROPPER
}
