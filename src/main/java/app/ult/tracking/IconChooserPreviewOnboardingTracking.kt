/*
 * Pairs the UltConst section and page-type constants for the icon chooser's preview onboarding.
 */
package app.ult.tracking

import jp.co.weltalin.android.ult.UltConst

object IconChooserPreviewOnboardingTracking {
    val sec = UltConst.Sec.ICON_CHOOSER_PREVIEW_ONBOARDING
    val pageType = UltConst.PageType.SINGLE_IMAGE_THEME_ICON_CHOOSER_PREVIEW_ONBOARDING
}
