/*
 * Pairs the UltConst section and page-type constants for the icon chooser's icon-customize
 * onboarding.
 */
package app.ult.tracking

import jp.co.weltalin.android.ult.UltConst

object IconChooserIconCustomizeOnboardingTracking {
    val sec = UltConst.Sec.ICON_CHOOSER_ICON_CUSTOMIZE_ONBOARDING
    val pageType = UltConst.PageType.SINGLE_IMAGE_THEME_ICON_CHOOSER_ICON_CUSTOMIZE_ONBOARDING
}
