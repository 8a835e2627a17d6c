/*
 * Shows notification settings and rebuilds the row list in both onCreate and onResume, so a change
 * to the system notification permission shows up on return. When notifications are off, a warning
 * row goes at the top, and its view and clicks are logged under the page type held by listBuilder.
 * The screen's own page view is logged once at creation, and its sender is cleared on destroy.
 */
package com.quabevik.aqua.launcher.app.settings

import android.os.Bundle
import com.quabevik.appwidget.view.ViewClickDispatcher
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys
import com.quabevik.aqua.launcher.buzzhome.R
import jp.co.weltalin.android.ult.UltConst
import jp.co.weltalin.android.ult.ual.ScreenName
import app.launcher.LauncherHelper
import app.ui.listeners.CheckedChangeListener
import androidx.core.app.NotificationManagerCompat
import app.settings.row.FooterItem
import app.settings.row.NotificationWarningItem
import app.settings.row.PrefSwitchNewItem
import app.settings.row.SettingsItem
import app.settings.row.SpaceItem
import app.settings.row.TitleSummaryItemAlt
import app.quasalio.UltTracker

class NotificationSettingsActivity : SettingsListActivity() {
    companion object {
        const val DEFAULT_FLAG = 0
    }

    private val listBuilder = LauncherHelper(5)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setListView()

        UltTracker.logViewForType(this, UltConst.PageType.NOTIFICATION_SETTINGS)
        ScreenName.SETTING_PUSH_NOTIFICATION.sendLog()
    }

    override fun onDestroy() {
        super.onDestroy()

        UltTracker.clearSender(UltConst.PageType.NOTIFICATION_SETTINGS)
    }

    override fun onResume() {
        super.onResume()

        // This also runs right after onCreate on first start, so the list is built twice then;
        // each build replaces the adapter items.
        setListView()
    }

    fun setListView() {
        val items = mutableListOf<SettingsItem>()

        val pushNotificationEnabled = kotlin.runCatching {
            NotificationManagerCompat.from(this).areNotificationsEnabled()
        }.getOrElse { true } // エクセプションが発生した時は警告を表示しないようにするために true

        if (!pushNotificationEnabled) {
            // listBuilder.primary is cast to UltConst.PageType here and in the click handler, and
            // secondary to UltConst.Sec; a value of any other type throws ClassCastException.
            UltTracker.clearSender(listBuilder.primary as UltConst.PageType)
            UltTracker.logViewForType(this, listBuilder.primary as UltConst.PageType)
            items += NotificationWarningItem(R.string.push_notification_disable_warning) {
                UltTracker.logClickWithDefaults(
                        this,
                        listBuilder.primary as UltConst.PageType,
                        listBuilder.secondary as UltConst.Sec,
                        UltConst.Slk.NOTIFICATION)
            }
        }
        items += SpaceItem()

        // ホームパックBuzz
        items += TitleSummaryItemAlt(
                this,
                R.string.notification_settings_homepackbuzz_title,
                R.string.notification_settings_homepackbuzz_summary).apply {
            this.clickListener = ViewClickDispatcher(this@NotificationSettingsActivity, 22)
        }

        // サービスからのお知らせ通知のスイッチ
        items += PrefSwitchNewItem(
                this,
                R.string.service_notice_notification_settings_title,
                R.string.service_notice_notification_settings_summary).apply {
            // The switch's checked state is tied to this preference key, and the listener gets the
            // activity and argument 1.
            bindPref(LauncherPrefsKeys.SHOULD_SHOW_SERVICE_NOTICE_NOTIFICATION)
            this.checkedListener = CheckedChangeListener(this@NotificationSettingsActivity, 1)
        }


        items += FooterItem()

        setAdapterItems(items)
    }
}
