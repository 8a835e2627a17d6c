/*
 * Ties each floating help link view id to the in-app settings link it opens and to the Slk value
 * logged when it is used. @Keep stops code shrinking from removing or renaming the constants.
 * Callers can find the entry for a tapped view through its id, then open its url and log its
 * slkLog.
 */
package jp.co.weltalin.android.saloon.ui

import androidx.annotation.IdRes
import androidx.annotation.Keep
import com.quabevik.aqua.launcher.buzzhome.R
import jp.co.weltalin.android.ult.UltConst.Slk

@Keep
enum class FloatingHelpLinkType constructor(
    @IdRes val id: Int,
    val url: String,
    val slkLog: Slk,
) {
    NOTIFICATION_BADGE(
        R.id.info_badge_description_notification_badge,
        "aqua://launcher/settings/notification-badge",
        Slk.BADGE_LINKA,
    ),
    NOTIFICATION_BADGE_KISEKAE(
        R.id.info_badge_description_notification_badge_kisekae,
        "aqua://launcher/settings/badge-style",
        Slk.BADGE_LINKB,
    ),
    BUZZ_MENU_WALLPAPER_CHANGE(
        R.id.buzz_menu_heading_wallpaper_change,
        "aqua://launcher/settings/change-wallpaper",
        Slk.CUSTOMIZE_LINKA,
    ),
    BUZZ_MENU_ICON_DESIGN_CHANGE(
        R.id.buzz_menu_heading_icon_design_change,
        "aqua://launcher/settings/icon-style",
        Slk.CUSTOMIZE_LINKB,
    ),
    BUZZ_MENU_ADVANCED_CUSTOMIZATION(
        R.id.buzz_menu_heading_advanced_customization,
        "aqua://launcher/settings/badge-style",
        Slk.CUSTOMIZE_LINKC,
    ),
    BUZZ_MENU_ADDING_AND_REMOVING_SCREENS(
        R.id.buzz_menu_heading_adding_and_removing_screen,
        "aqua://launcher/settings/add-delete-screens",
        Slk.CUSTOMIZE_LINKD,
    ),
}
