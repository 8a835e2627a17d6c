/*
 * Builds the launcher's top settings screen as one flat list of rows, grouped under HeaderItem
 * sections and handed once to setAdapterItems from SettingsListActivity. Each actionable row gets
 * a listener object built from this activity and an integer index, so what a row does lives in
 * those listener classes rather than here. Some rows depend on device state read once in onCreate.
 * The "set as default home" row appears only when this app is not already the default home, and
 * the live wallpaper row appears only when its device checks pass. The add-app and undo rows are
 * enabled only when a previous_fenrevio file exists in filesDir. A view log is sent in onCreate,
 * sendClickLog and sendToggleLog tag events with the BUZZ_SETTINGS page, and onDestroy clears that
 * page's tracker sender.
 */
package com.quabevik.aqua.launcher.app.settings

import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.view.View
import app.quatalio.CheckedChangeListener
import com.quabevik.aqua.launcher.app.DeviceChecks
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys
import com.quabevik.aqua.launcher.app.LauncherPrefs
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.appwidget.view.ToggleCheckedListener
import homecheck.DefaultHomeChecker
import jp.co.weltalin.android.kisekae.receiver.DefaultSettingRoleManager
import jp.co.weltalin.android.ult.UltConst.EventName
import jp.co.weltalin.android.ult.UltConst.Key
import jp.co.weltalin.android.ult.UltConst.PageType
import jp.co.weltalin.android.ult.UltConst.Sec
import jp.co.weltalin.android.ult.UltConst.Slk
import jp.co.weltalin.android.ult.ual.ScreenName
import androidx.activity.result.contract.ActivityResultContracts
import app.settings.row.FooterItem
import app.settings.row.HeaderItem
import app.settings.row.PrefSwitchNewItem
import app.settings.row.SetAsDefaultHomeItem
import app.settings.row.SettingsItem
import app.settings.row.SwitchNewItem
import app.settings.row.TitleSummaryItemAlt
import app.quasalio.UltTracker
import java.io.File

/**
 * Relies on SettingsListActivity for actionBarLayout, the list, and setAdapterItems.
 */
class SettingsMainActivity : SettingsListActivity() {

    companion object {
        const val DEFAULT_VALUE = 0
    }

    val receiver = DefaultSettingRoleManager(this)

    /**
     * The Activity Result API only accepts registration before the activity reaches STARTED, and
     * calling it in init during construction satisfies that.
     */
    init {
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult(),
            SettingsCallbackRouter(this, 0)
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        actionBarLayout.setBackButtonVisibility(View.GONE)

        // Send Log
        UltTracker.logViewForType(this, PageType.BUZZ_SETTINGS)
        ScreenName.SETTING_TOP.sendLog()

        // Rows show in insertion order, and the list is passed to the adapter only once at the end
        // of onCreate.
        val items = ArrayList<SettingsItem>()

        // Yields the row, or null when DefaultHomeChecker reports this app as the default home, in
        // which case the list starts directly with the first header.
        val setAsDefaultItem = run {
            if (!DefaultHomeChecker.isDefaultHome(this)) {
                SetAsDefaultHomeItem(this)
            } else {
                null
            }
        }

        setAsDefaultItem?.let { item ->
            items.add(item.apply {
                // The click listener is attached inside apply, so the row already carries it when
                // it is added.
                clickListener = SettingsMainMenuClickListener(this@SettingsMainActivity, 0)
            })
        }

        // Section - If you have trouble using it
        items.add(HeaderItem(R.string.if_have_trouble_using_it))

        // TitleSummaryItemAlt takes a context, an optional drawable and title and summary string
        // resources; the rows from the other-settings section onward use the form without an icon.
        items.add(TitleSummaryItemAlt(
            this,
            R.drawable.ic_setting_floatingicon,
            R.string.setting_floating_menu_title,
            R.string.setting_floating_menu_desc).apply {
            showDepthArrow = true
            clickListener = SettingsMainClickListener(this@SettingsMainActivity, 3)
        })

        items.add(TitleSummaryItemAlt(
            this,
            R.drawable.ic_setting_changehome,
            R.string.setting_default_home,
            R.string.description_setting_default_home).apply {
            clickListener = SettingsMainHistoryClickListener(this@SettingsMainActivity, 2)
        })

        // Help Page
        items.add(TitleSummaryItemAlt(
            this,
            R.drawable.settings_icon_help,
            R.string.help_page,
            R.string.settings_summary_help).apply {
            clickListener = SettingsMainMenuClickListener(this@SettingsMainActivity, 4)
            // Last row before the next HeaderItem, so no divider is drawn under it; the same is
            // done for the last row of several other sections.
            showDivider = false
        })

        // Section - Restore theme
        items.add(HeaderItem(R.string.theme_restore))

        items.add(TitleSummaryItemAlt(
            this,
            R.drawable.settings_icon_history_normal,
            R.string.download_fenrevio_settings_title,
            R.string.download_fenrevio_settings_summary).apply {
            clickListener = SettingsMainHistoryClickListener(this@SettingsMainActivity, 0)
            showDepthArrow = true
        })

        // Add Apps / Undo
        val prevTheme = File(filesDir, "previous_fenrevio").exists()

        items.add(TitleSummaryItemAlt(
            this,
            R.drawable.settings_icon_add_app,
            R.string.add_app_title,
            R.string.add_app_summary).apply {
            clickListener = SettingsMainMenuClickListener(this@SettingsMainActivity, 2)
            showDepthArrow = true
            // With no previous_fenrevio file the row is shown but disabled, and the undo row below
            // follows the same flag.
            enabled = prevTheme
        })

        items.add(TitleSummaryItemAlt(
            this,
            R.drawable.settings_icon_undo,
            R.string.undo_title,
            R.string.undo_summary).apply {
            clickListener = SettingsItemClickListener(this@SettingsMainActivity, 1)
            showDivider = false
            enabled = prevTheme
        })

        // Section - Make this app more comfortable
        items.add(HeaderItem(R.string.make_app_more_comfortable))

        items.add(TitleSummaryItemAlt(
            this,
            R.drawable.settings_icon_gesture,
            R.string.gestures_settings_title,
            R.string.gestures_settings_summary).apply {
            clickListener = SettingsMainMenuClickListener(this@SettingsMainActivity, 3)
            showDepthArrow = true
        })

        items.add(TitleSummaryItemAlt(
            this,
            R.drawable.settings_icon_badge,
            R.string.unread_settings_title,
            R.string.badge_settings_summary).apply {
            clickListener = SettingsItemClickListener(this@SettingsMainActivity, 3)
            showDepthArrow = true
        })

        items.add(PrefSwitchNewItem(
            this,
            R.drawable.ic_pin,
            R.string.setting_lock_workspace_title,
            R.string.setting_lock_workspace_summary).apply {
            // The switch is bound to the workspace-lock key through bindPref, and its change
            // listener is set separately.
            bindPref(LauncherPrefsKeys.WORKSPACE_DISPLAY_OPTION_LOCK_WORKSPACE)
            checkedListener = SettingsMainSwitchListener(this@SettingsMainActivity, 1)
        })

        // The live wallpaper row is added only on non-Huawei devices whose package manager reports
        // FEATURE_LIVE_WALLPAPER. That package manager comes from this activity.
        val attrLivewallpaper = if (!DeviceChecks.isHuawei) {
            val packageManager = this@SettingsMainActivity.packageManager

            // Each failed check yields null: a null package manager, a missing live wallpaper
            // feature, or a Huawei device.
            if (packageManager != null) {
                if (packageManager.hasSystemFeature(PackageManager.FEATURE_LIVE_WALLPAPER)) {
                    TitleSummaryItemAlt(
                        this,
                        R.drawable.ic_lock,
                        R.string.setting_live_wallpaper_menu_title,
                        R.string.setting_live_wallpaper_menu_desc).apply {
                        clickListener = SettingsItemClickListener(this@SettingsMainActivity, 4)
                        showDepthArrow = true
                    }
                } else {
                    null
                }
            } else {
                null
            }
        } else {
            null
        }

        // When the value is null, the Kisekae gallery header follows directly after the
        // workspace-lock switch.
        attrLivewallpaper?.let { item ->
            items.add(item)
        }

        // Section - Kisekae gallery
        items.add(HeaderItem(R.string.kisekae_gallery_settings))

        items.add(TitleSummaryItemAlt(
            this,
            R.drawable.ic_setting_push,
            R.string.notification_settings_title,
            R.string.notification_settings_summary).apply {
            clickListener = SettingsMainMenuClickListener(this@SettingsMainActivity, 1)
            showDepthArrow = true
        })

        items.add(PrefSwitchNewItem(
            this,
            R.drawable.ic_setting_kisekae_option,
            R.string.setting_advanced_fenrevio_download_option_title,
            R.string.setting_advanced_fenrevio_download_option_desc).apply {
            // Unlike the other switches, this one binds a LauncherPrefs property rather than a
            // LauncherPrefsKeys constant.
            bindPref(LauncherPrefs.showFenrevioDownloadOption)
            checkedListener = CheckedChangeListener(this@SettingsMainActivity, 3)
        })

        items.add(PrefSwitchNewItem(
            this,
            R.string.setting_advanced_enable_theme_recommend_title,
            R.string.setting_advanced_enable_theme_recommend_desc).apply {
            bindPref(LauncherPrefs.settingRecommendTheme)
            checkedListener = ToggleCheckedListener(this@SettingsMainActivity, 3)
            showDivider = false
        })

        // section - other settings
        items.add(HeaderItem(R.string.other_setting))

        items.add(TitleSummaryItemAlt(
            this,
            R.string.quick_tool_settings_title,
            R.string.quick_tool_settings_summary
        ).apply {
            clickListener = SettingsMainClickListener(this@SettingsMainActivity, 4)
            showDepthArrow = true
        })

        items.add(TitleSummaryItemAlt(
            this,
            R.string.appprefs_settings_title,
            R.string.appprefs_settings_description).apply {
            clickListener = SettingsMainClickListener(this@SettingsMainActivity, 1)
            showDepthArrow = true
        })

        items.add(PrefSwitchNewItem(
            this,
            R.string.keepprocess_settings_title,
            R.string.keepprocess_settings_summary).apply {
            bindPref(LauncherPrefsKeys.NotificationPrefs.SETTINGS_PREFS_KEEP_PROCESS_ON_BACKGROUND)
            checkedListener = SettingsMainSwitchListener(this@SettingsMainActivity, 0)
        })

        // This switch is not bound through bindPref. Its checked state is read once from the
        // icon-size key when the row is built. Inside apply, `this` is the SwitchNewItem itself,
        // so PermissionRequester receives both the activity and the row.
        items.add(SwitchNewItem(
            this,
            R.string.iconsize_optimization_settings_title,
            R.string.iconsize_optimization_settings_summary).apply {
            checked = LauncherPrefsKeys.NotificationPrefs.SETTINGS_PREFS_ICON_SIZE_OPTIMIZATION.getValue(this@SettingsMainActivity)
            checkedListener = PermissionRequester(this@SettingsMainActivity, this, 0)
        })

        items.add(TitleSummaryItemAlt(
            this,
            R.string.setting_advanced_appwidget_selfrefresh_title,
            R.string.setting_advanced_appwidget_selfrefresh_summary).apply {
            clickListener = SettingsItemClickListener(this@SettingsMainActivity, 2)
        })

        items.add(TitleSummaryItemAlt(
            this,
            R.string.setting_advanced_homepackbuzz_cache_delete,
            R.string.setting_advanced_homepackbuzz_cache_delete_summary).apply {
            clickListener = SettingsMainClickListener(this@SettingsMainActivity, 2)
        })

        items.add(TitleSummaryItemAlt(
            this,
            R.string.settings_title_system,
            R.string.settting_summary_system_str).apply {
            clickListener = SettingsMainHistoryClickListener(this@SettingsMainActivity, 1)
            showDepthArrow = true
            showDivider = false
        })

        // Section - About application
        items.add(HeaderItem(R.string.about_application))
        items.add(TitleSummaryItemAlt(
            this,
            R.string.settings_title_buzzlauncher_info,
            R.string.settings_summary_buzzlauncher_info).apply {
            clickListener = SettingsItemClickListener(this@SettingsMainActivity, 0)
            showDepthArrow = true
        })
        items.add(TitleSummaryItemAlt(
            this,
            R.string.restart_launcher_settings_title,
            R.string.restart_launcher_settings_summary).apply {
            clickListener = SettingsMainClickListener(this@SettingsMainActivity, 0)
            showDivider = false
        })

        // FooterItem closes the list after the about section.
        items.add(FooterItem())

        // Hands the finished list to SettingsListActivity; any rows added after this call would
        // not be shown.
        setAdapterItems(items)

        Handler()
    }

    /**
     * Records a click under page BUZZ_SETTINGS and section APP_SET, with the given slk naming the
     * clicked element.
     */
    fun sendClickLog(slk: Slk) {
        UltTracker.logClickWithDefaults(this, PageType.BUZZ_SETTINGS, Sec.APP_SET, slk)
    }

    /**
     * Maps the switch state to an slk, so checked = true is logged as Slk.ON and false as Slk.OFF,
     * under the given event name and key.
     */
    fun sendToggleLog(eventName: EventName, key: Key, checked: Boolean) {
        UltTracker.logEventSlk(this, PageType.BUZZ_SETTINGS, eventName, key, if (checked) Slk.ON else Slk.OFF)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Pairs with the BUZZ_SETTINGS view logging in onCreate by clearing that page type's
        // tracker sender when the activity goes away.
        UltTracker.clearSender(PageType.BUZZ_SETTINGS)
    }
}
