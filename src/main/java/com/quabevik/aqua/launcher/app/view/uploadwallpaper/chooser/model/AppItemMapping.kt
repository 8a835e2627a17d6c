/*
 * Maps fixed icon slots to a numeric id, a preview view and a package name. Several entries share
 * an id and preview view but differ in package, so one slot accepts several apps. Lookups go by
 * icon id, by shortcut title or package, or test for the two mail packages.
 */
package com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model

import androidx.annotation.IdRes
import androidx.annotation.Keep
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.ShortcutItem

@Keep
enum class AppItemMapping(
        val id: Int,
        @IdRes val previewItemViewId: Int,
        val packageName: String,
) {
    APP_STORE(1, R.id.store, "com.android.vending"),
    YAHOO_JAPAN_APP(2, R.id.yahoo, "jp.co.weltalin.android.yjtop"),
    MAIL(3, R.id.mail, "com.android.email"),
    /**
     * Shares id 3 with `MAIL`, so `fromAppIcon` for id 3 always returns `MAIL`, the first match in
     * declaration order.
     */
    YAHOO_MAIL(3, R.id.mail, "jp.co.weltalin.android.ymail"),
    LINE(4, R.id.line, "jp.naver.line.android"),
    YAHOO_BROWSER(5, R.id.yahoo_browser, "jp.co.weltalin.android.ybrowser"),
    PHONE_1(6, R.id.phone, "com.android.dialer"),
    PHONE_2(6, R.id.phone, "com.android.contacts"),
    CAMERA_1(7, R.id.camera, "com.fujitsu.mobile_phone.camera"),
    CAMERA_2(7, R.id.camera, "jp.co.sharp.android.camera"),
    CAMERA_3(7, R.id.camera, "com.huawei.camera"),
    /**
     * `HOME_EDIT` and `THEME_GALLERY` are not found by package; `fromShortcutItem` matches them by
     * title.
     */
    HOME_EDIT(8, R.id.home_edit, "SPECIAL"),
    THEME_GALLERY(9, R.id.theme_gallery, "SPECIAL"),
    SETTING(10, R.id.setting, "com.android.settings");

    companion object {
        /**
         * No entry uses -1, so an icon with this id maps to null in `fromAppIcon`.
         */
        const val INVALID_ITEM_ID = -1

        /**
         * Returns the first entry with a matching id, e.g. id 7 gives `CAMERA_1` even for an icon
         * added as `CAMERA_3`.
         */
        fun fromAppIcon(appIcon: AppIcon) = values().find { it.id == appIcon.id }

        /**
         * The two title checks run before the package lookup. A shortcut with neither title and no
         * component gets null, since no package name equals null.
         */
        fun fromShortcutItem(item: ShortcutItem): AppItemMapping? = when {
            "ホーム編集" == item.title -> {
                HOME_EDIT
            }
            "テーマを探す" == item.title -> {
                THEME_GALLERY
            }
            else -> {
                values().find { it.packageName == item.componentName?.packageName }
            }
        }

        /**
         * False when the shortcut has no component, because a null package matches neither mail
         * package.
         */
        fun isMailApp(item: ShortcutItem): Boolean =
            item.componentName?.packageName == MAIL.packageName ||
                    item.componentName?.packageName == YAHOO_MAIL.packageName
    }
}
