/*
 * Ten fixed icon themes, each bundling an icon-frame id, three widget service addresses and
 * drawable ids for common apps, widgets and a theme icon. The two applyTo overloads match a
 * shortcut or app icon by title, label or package name to one of the constant's drawables, decode
 * it, register the bitmap with IconManager and store the returned address on the item.
 * findWidgetThumbnailId and findWidgetUrl classify an AppWidgetItem first by its extra bytes, then
 * by provider class, and return that kind's drawable or service address. Items that match nothing
 * are left unchanged or yield null.
 */
package com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model

import android.content.res.Resources
import android.graphics.BitmapFactory

import com.quabevik.appwidget.BatteryAppWidgetProvider
import com.quabevik.appwidget.ClockAppWidgetProvider
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.AppWidgetItem
import com.quabevik.aqua.launcher.model.Icon
import com.quabevik.aqua.launcher.model.ShortcutItem
import app.fenrevio.icons.IconManager

import jp.co.weltalin.android.ybrowser.SearchAppWidgetProvider

/**
 * Each constant supplies one value per kind. The three widget address strings are private and
 * reach callers only through findWidgetUrl, while the drawable ids are public.
 */
enum class PresetResources(
    val iconFrame: String,
    private val searchWidget: String,
    private val batteryWidget: String,
    private val clockWidget: String,
    val searchWidgetResource: Int,
    val batteryResource: Int,
    val clockResource: Int,
    val appStore: Int,
    val mail: Int,
    val browser: Int,
    val camera: Int,
    val gallery: Int,
    val menu: Int,
    val message: Int,
    val phone: Int,
    val setting: Int,
    val theme: Int,
    val yahoo: Int,
    val icon: Int
) {
    // アイコンテーマ
    THEME_1(
        iconFrame = "iconstyle:/501",
        searchWidget = "widget-service:/5939",
        batteryWidget = "widget-service:/5927",
        clockWidget = "widget-service:/5928",
        searchWidgetResource = R.drawable.ic_search_widget_1,
        batteryResource = R.drawable.ic_battery_1,
        clockResource = R.drawable.ic_time_1,
        appStore = R.drawable.ic_app_store_1,
        mail = R.drawable.ic_mail_1,
        browser = R.drawable.ic_browser_1,
        camera = R.drawable.ic_camera_1,
        gallery = R.drawable.ic_gallery_1,
        menu = R.drawable.ic_menu_1,
        message = R.drawable.ic_message_1,
        phone = R.drawable.ic_phone_1,
        setting = R.drawable.ic_setting_1,
        theme = R.drawable.ic_theme_1,
        yahoo = R.drawable.ic_yahoo_1,
        icon = R.drawable.ic_theme_icon_1
    ),
    /**
     * Every constant uses the drawables with its own numeric suffix. A new theme must pass all
     * nineteen arguments, since none has a default.
     */
    THEME_2(
        iconFrame = "iconstyle:/502",
        searchWidget = "widget-service:/5930",
        batteryWidget = "widget-service:/5929",
        clockWidget = "widget-service:/5931",
        searchWidgetResource = R.drawable.ic_search_widget_2,
        batteryResource = R.drawable.ic_battery_2,
        clockResource = R.drawable.ic_time_2,
        appStore = R.drawable.ic_app_store_2,
        mail = R.drawable.ic_mail_2,
        browser = R.drawable.ic_browser_2,
        camera = R.drawable.ic_camera_2,
        gallery = R.drawable.ic_gallery_2,
        menu = R.drawable.ic_menu_2,
        message = R.drawable.ic_message_2,
        phone = R.drawable.ic_phone_2,
        setting = R.drawable.ic_setting_2,
        theme = R.drawable.ic_theme_2,
        yahoo = R.drawable.ic_yahoo_2,
        icon = R.drawable.ic_theme_icon_2
    ),
    THEME_3(
        iconFrame = "iconstyle:/504",
        searchWidget = "widget-service:/5941",
        batteryWidget = "widget-service:/5957",
        clockWidget = "widget-service:/5950",
        searchWidgetResource = R.drawable.ic_search_widget_3,
        batteryResource = R.drawable.ic_battery_3,
        clockResource = R.drawable.ic_time_3,
        appStore = R.drawable.ic_app_store_3,
        mail = R.drawable.ic_mail_3,
        browser = R.drawable.ic_browser_3,
        camera = R.drawable.ic_camera_3,
        gallery = R.drawable.ic_gallery_3,
        menu = R.drawable.ic_menu_3,
        message = R.drawable.ic_message_3,
        phone = R.drawable.ic_phone_3,
        setting = R.drawable.ic_setting_3,
        theme = R.drawable.ic_theme_3,
        yahoo = R.drawable.ic_yahoo_3,
        icon = R.drawable.ic_theme_icon_3
    ),
    THEME_4(
        iconFrame = "iconstyle:/503",
        searchWidget = "widget-service:/7600",
        batteryWidget = "widget-service:/7599",
        clockWidget = "widget-service:/7598",
        searchWidgetResource = R.drawable.ic_search_widget_4,
        batteryResource = R.drawable.ic_battery_4,
        clockResource = R.drawable.ic_time_4,
        appStore = R.drawable.ic_app_store_4,
        mail = R.drawable.ic_mail_4,
        browser = R.drawable.ic_browser_4,
        camera = R.drawable.ic_camera_4,
        gallery = R.drawable.ic_gallery_4,
        menu = R.drawable.ic_menu_4,
        message = R.drawable.ic_message_4,
        phone = R.drawable.ic_phone_4,
        setting = R.drawable.ic_setting_4,
        theme = R.drawable.ic_theme_4,
        yahoo = R.drawable.ic_yahoo_4,
        icon = R.drawable.ic_theme_icon_4
    ),
    THEME_5(
        iconFrame = "iconstyle:/509",
        searchWidget = "widget-service:/5945",
        batteryWidget = "widget-service:/5954",
        clockWidget = "widget-service:/5948",
        searchWidgetResource = R.drawable.ic_search_widget_5,
        batteryResource = R.drawable.ic_battery_5,
        clockResource = R.drawable.ic_time_5,
        appStore = R.drawable.ic_app_store_5,
        mail = R.drawable.ic_mail_5,
        browser = R.drawable.ic_browser_5,
        camera = R.drawable.ic_camera_5,
        gallery = R.drawable.ic_gallery_5,
        menu = R.drawable.ic_menu_5,
        message = R.drawable.ic_message_5,
        phone = R.drawable.ic_phone_5,
        setting = R.drawable.ic_setting_5,
        theme = R.drawable.ic_theme_5,
        yahoo = R.drawable.ic_yahoo_5,
        icon = R.drawable.ic_theme_icon_5
    ),
    THEME_6(
        iconFrame = "iconstyle:/505",
        searchWidget = "widget-service:/5935",
        batteryWidget = "widget-service:/5936",
        clockWidget = "widget-service:/5934",
        searchWidgetResource = R.drawable.ic_search_widget_6,
        batteryResource = R.drawable.ic_battery_6,
        clockResource = R.drawable.ic_time_6,
        appStore = R.drawable.ic_app_store_6,
        mail = R.drawable.ic_mail_6,
        browser = R.drawable.ic_browser_6,
        camera = R.drawable.ic_camera_6,
        gallery = R.drawable.ic_gallery_6,
        menu = R.drawable.ic_menu_6,
        message = R.drawable.ic_message_6,
        phone = R.drawable.ic_phone_6,
        setting = R.drawable.ic_setting_6,
        theme = R.drawable.ic_theme_6,
        yahoo = R.drawable.ic_yahoo_6,
        icon = R.drawable.ic_theme_icon_6
    ),
    THEME_7(
        iconFrame = "iconstyle:/500",
        searchWidget = "widget-service:/5901",
        batteryWidget = "widget-service:/5902",
        clockWidget = "widget-service:/6044",
        searchWidgetResource = R.drawable.ic_search_widget_7,
        batteryResource = R.drawable.ic_battery_7,
        clockResource = R.drawable.ic_time_7,
        appStore = R.drawable.ic_app_store_7,
        mail = R.drawable.ic_mail_7,
        browser = R.drawable.ic_browser_7,
        camera = R.drawable.ic_camera_7,
        gallery = R.drawable.ic_gallery_7,
        menu = R.drawable.ic_menu_7,
        message = R.drawable.ic_message_7,
        phone = R.drawable.ic_phone_7,
        setting = R.drawable.ic_setting_7,
        theme = R.drawable.ic_theme_7,
        yahoo = R.drawable.ic_yahoo_7,
        icon = R.drawable.ic_theme_icon_7
    ),
    THEME_8(
        iconFrame = "iconstyle:/506",
        searchWidget = "widget-service:/5946",
        batteryWidget = "widget-service:/5956",
        clockWidget = "widget-service:/5952",
        searchWidgetResource = R.drawable.ic_search_widget_8,
        batteryResource = R.drawable.ic_battery_8,
        clockResource = R.drawable.ic_time_8,
        appStore = R.drawable.ic_app_store_8,
        mail = R.drawable.ic_mail_8,
        browser = R.drawable.ic_browser_8,
        camera = R.drawable.ic_camera_8,
        gallery = R.drawable.ic_gallery_8,
        menu = R.drawable.ic_menu_8,
        message = R.drawable.ic_message_8,
        phone = R.drawable.ic_phone_8,
        setting = R.drawable.ic_setting_8,
        theme = R.drawable.ic_theme_8,
        yahoo = R.drawable.ic_yahoo_8,
        icon = R.drawable.ic_theme_icon_8
    ),
    THEME_9(
        iconFrame = "iconstyle:/507",
        searchWidget = "widget-service:/5943",
        batteryWidget = "widget-service:/5953",
        clockWidget = "widget-service:/5951",
        searchWidgetResource = R.drawable.ic_search_widget_9,
        batteryResource = R.drawable.ic_battery_9,
        clockResource = R.drawable.ic_time_9,
        appStore = R.drawable.ic_app_store_9,
        mail = R.drawable.ic_mail_9,
        browser = R.drawable.ic_browser_9,
        camera = R.drawable.ic_camera_9,
        gallery = R.drawable.ic_gallery_9,
        menu = R.drawable.ic_menu_9,
        message = R.drawable.ic_message_9,
        phone = R.drawable.ic_phone_9,
        setting = R.drawable.ic_setting_9,
        theme = R.drawable.ic_theme_9,
        yahoo = R.drawable.ic_yahoo_9,
        icon = R.drawable.ic_theme_icon_9
    ),
    THEME_10(
        iconFrame = "iconstyle:/508",
        searchWidget = "widget-service:/5944",
        batteryWidget = "widget-service:/5955",
        clockWidget = "widget-service:/5947",
        searchWidgetResource = R.drawable.ic_search_widget_10,
        batteryResource = R.drawable.ic_battery_10,
        clockResource = R.drawable.ic_time_10,
        appStore = R.drawable.ic_app_store_10,
        mail = R.drawable.ic_mail_10,
        browser = R.drawable.ic_browser_10,
        camera = R.drawable.ic_camera_10,
        gallery = R.drawable.ic_gallery_10,
        menu = R.drawable.ic_menu_10,
        message = R.drawable.ic_message_10,
        phone = R.drawable.ic_phone_10,
        setting = R.drawable.ic_setting_10,
        theme = R.drawable.ic_theme_10,
        yahoo = R.drawable.ic_yahoo_10,
        icon = R.drawable.ic_theme_icon_10
    );

    /**
     * Maps a package name to this theme's drawable id, and the first matching branch wins. Several
     * packages share one slot (two mail packages, two phone-related ones, three camera ones), and
     * any unlisted package gives null. For example, "com.android.vending" under THEME_2 yields
     * R.drawable.ic_app_store_2.
     */
    private fun findByPackageId(id: String): Int? =
        when (id) {
            // AppItemMapping supplies the two mail package names; the other branches compare
            // literal strings.
            AppItemMapping.MAIL.packageName, AppItemMapping.YAHOO_MAIL.packageName -> mail
            "jp.co.weltalin.android.ybrowser" -> browser
            "jp.co.weltalin.android.yjtop" -> yahoo
            "jp.naver.line.android" -> message
            "com.android.dialer", "com.android.contacts" -> phone
            "com.android.vending" -> appStore
            "com.android.settings" -> setting
            "jp.co.sharp.android.camera", "com.huawei.camera", "com.fujitsu.mobile_phone.camera" ->
                camera
            else -> null
        }

    /**
     * Titles are checked before the package, so the two fixed titles win even when the item has a
     * component. A null componentName or package name gives null.
     */
    private fun findIconId(item: ShortcutItem) = when {
        "ホーム編集" == item.title -> menu
        "テーマを探す" == item.title -> theme
        else -> item.componentName?.packageName?.let { findByPackageId(it) }
    }

    /**
     * Only items that findIconId recognises change. The decoded drawable is registered with
     * iconManager, and its returned address becomes customIcon, replacing any icon set before,
     * since this overload makes no customization check.
     */
    fun applyTo(iconManager: IconManager, resources: Resources, shortcutItem: ShortcutItem) {
        findIconId(shortcutItem)?.let {
            // The drawable is decoded again on every call, so applying a theme to many items
            // decodes once per matched item.
            val bitmap = BitmapFactory.decodeResource(resources, it)
            val iconUri = iconManager.addPresetResource(bitmap)
            shortcutItem.customIcon = Icon.MyIcon(iconUri)
            // ホーム編集やテーマショップなどの疑似アイテムも含まれている
            if (shortcutItem.isFake) {
                // Pseudo items also keep the decoded bitmap itself in fakeData, the same object
                // that was passed to addPresetResource.
                shortcutItem.fakeData.icon = bitmap
            }
        }
    }

    /**
     * Returns this theme's drawable for the widget's kind, or null for an unknown or missing
     * provider. The extra bytes are checked first: if they decode as UTF-8 to BATTERY_WIDGET_URL,
     * the battery drawable is returned whatever the provider is. This is the same encoding that
     * AppWidget.extraData produces.
     */
    fun findWidgetThumbnailId(appWidgetItem: AppWidgetItem): Int? {
        val targetWidget = appWidgetItem.fakeData.extraDatas
        if (BATTERY_WIDGET_URL == String(targetWidget, Charsets.UTF_8)) {
            return batteryResource
        }

        var result: Int? = null
        // A null providerName or class name matches no branch and leaves result null. For example,
        // a ClockAppWidgetProvider item under THEME_3 gives R.drawable.ic_time_3.
        when(appWidgetItem.providerName?.className) {
            BatteryAppWidgetProvider::class.java.name -> result = batteryResource
            ClockAppWidgetProvider::class.java.name -> result = clockResource
            SearchAppWidgetProvider::class.java.name -> result = searchWidgetResource
        }
        return result
    }

    /**
     * Mirrors findWidgetThumbnailId with the same two-step test but returns the service address
     * string instead. Both methods must change together so a widget's thumbnail and url stay the
     * same kind. For example, under THEME_1 a clock provider gives "widget-service:/5928".
     */
    fun findWidgetUrl(appWidgetItem: AppWidgetItem): String? {
        val targetWidget = appWidgetItem.fakeData.extraDatas
        if (BATTERY_WIDGET_URL == String(targetWidget, Charsets.UTF_8)) {
            return batteryWidget
        }

        var result: String? = null
        when(appWidgetItem.providerName?.className) {
            BatteryAppWidgetProvider::class.java.name -> result = batteryWidget
            ClockAppWidgetProvider::class.java.name -> result = clockWidget
            SearchAppWidgetProvider::class.java.name -> result = searchWidget
        }

        return result
    }

    /**
     * Sets a preset icon on an app icon unless it is already customized, so an existing choice is
     * never overwritten. Unlike the ShortcutItem overload, it matches on label and applicationId
     * and stores the address as a string.
     */
    fun applyTo(iconManager: IconManager, resources: Resources, icon: AppIcon) {
        if (icon.hasCustomized()) {
            return
        }

        var idOfResource: Int? = null
        // The let only scopes the label as it. The two label checks run first, then the package
        // lookup; a label matching neither plus an unknown package leaves idOfResource null, so
        // nothing changes.
        icon.label.let {
            idOfResource =  when {
                "テーマを探す" == it -> theme
                "ホーム編集" == it -> menu
                else -> findByPackageId(icon.applicationId)
            }
        }

        idOfResource?.let {
            val bitmap = BitmapFactory.decodeResource(resources, it)
            val iconUri = iconManager.addPresetResource(bitmap)

            // Stores the string form of the address returned by addPresetResource.
            icon.customIconBitmap = iconUri.toString()
        }
    }

    companion object {
        /**
         * Extra-bytes value that both find methods treat as a battery widget, checked before the
         * provider class.
         */
        private const val BATTERY_WIDGET_URL = "widget-service:/7596"
    }
}
