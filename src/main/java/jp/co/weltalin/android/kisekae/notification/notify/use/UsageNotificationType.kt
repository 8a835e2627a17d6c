/*
 * Lists the two usage tips a notification can show. Each entry carries its ticker, title and body
 * strings, large icon, big picture and help page URL, plus the type string that links the worker
 * input, the click extra and this enum.
 */
package jp.co.weltalin.android.kisekae.notification.notify.use

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.quabevik.aqua.launcher.buzzhome.R

/**
 * In both entries, `tickerResourceId` and `textResourceId` point to the same string.
 */
enum class UsageNotificationType(
    @StringRes val tickerResourceId: Int,
    @StringRes val titleResourceId: Int,
    @StringRes val textResourceId: Int,
    @DrawableRes val largeIconResourceId: Int,
    @DrawableRes val bigPictureResourceId: Int,
    val helpPageUrl: String,
    val type: String
) {
    APP_DRAWER(
        R.string.notify_use_notification_app_drawer_text,
        R.string.notify_use_notification_app_drawer_title,
        R.string.notify_use_notification_app_drawer_text,
        R.drawable.ic_usage_app_drawer,
        R.drawable.img_usage_app_drawer,
        "https://help.example/s/article/H000014490",
        "app_drawer"
    ),
    HOME_MENU(
        R.string.notify_use_notification_home_menu_text,
        R.string.notify_use_notification_home_menu_title,
        R.string.notify_use_notification_home_menu_text,
        R.drawable.ic_usage_home_menu,
        R.drawable.img_usage_home_menu,
        "https://help.example/s/article/H000008263",
        "home_menu"
    ),
}
