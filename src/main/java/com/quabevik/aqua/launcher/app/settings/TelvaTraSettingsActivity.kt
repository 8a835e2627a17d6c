/*
 * Builds the quick-tool settings list, consisting of an optional warning row when notifications
 * are off, an on/off switch, seven design radio rows and footers. The whole list is rebuilt in
 * onCreate and again in every onResume, so the warning row follows the current notification
 * setting after the user returns from elsewhere. designItems keeps the radio rows of the latest
 * build so that selectDesign can change their checked flags. When a new design is chosen,
 * selectDesign stores its id in QUICK_TOOL_DESIGN, refreshes the adapter and shows the quick-tool
 * notification again.
 */
package com.quabevik.aqua.launcher.app.settings

import android.os.Bundle
import android.widget.CompoundButton
import app.analytics.UltPageTracker
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.notification.TelvaTraDesign
import jp.co.weltalin.android.kisekae.gdpr.GdprActivityCallbacks
import jp.co.weltalin.android.ult.UltConst.Slk
import jp.co.weltalin.android.ult.ual.ScreenName
import androidx.core.app.NotificationManagerCompat
import app.telvatra.TelvaTraHelper
import app.settings.row.FooterItem
import app.settings.row.FooterLeftItem
import app.settings.row.HeaderItem
import app.settings.row.NotificationWarningItem
import app.settings.row.PrefSwitchItem
import app.settings.row.SettingsItem
import app.settings.row.SpaceItem

class TelvaTraSettingsActivity : SettingsListActivity(), GdprActivityCallbacks.CreatedSdkActivity {

    companion object {
        private const val DEFAULT_VALUE = 0
    }

    /**
     * Holds the radio rows of the most recent setListView call; it is cleared and refilled on each
     * build, so selectDesign never acts on rows from an older list.
     */
    val designItems = ArrayList<TelvaTraRadioItem>()
    val notificationHelper = UltPageTracker(1)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ScreenName.SETTING_QUICK_TOOL.sendLog()
        setListView()
    }

    override fun onResume() {
        super.onResume()
        // Rebuilding here means a first launch builds the list twice, once in onCreate and once
        // here.
        setListView()
    }

    fun setListView() {
        val items = ArrayList<SettingsItem>()

        // If the check throws, notifications are treated as enabled and no warning row is added.
        val isNotificationsEnable: Boolean = runCatching {
            NotificationManagerCompat.from(this).areNotificationsEnabled()
        }.getOrElse { true }
        if (!isNotificationsEnable) {
            // The page view is tracked on every build while notifications are off, including each
            // resume.
            notificationHelper.trackPageView(this)
            items.add(
                NotificationWarningItem(
                    textResId = R.string.quick_tool_notification_disable_warning,
                    onButtonClick = {
                        notificationHelper.trackClick(this, Slk.NOTIFICATION)
                    }
                )
            )
        }

        items.add(SpaceItem())
        val telvaTraOnOff = PrefSwitchItem(
            this,
            R.string.quick_tool_settings_on_off_title,
            R.string.quick_tool_settings_on_off_summary
        )
        telvaTraOnOff.bindPref(LauncherPrefsKeys.QUICK_TOOL_ENABLE)
        // On: show the notification and queue its hourly worker; off: remove both.
        telvaTraOnOff.checkedListener = com.quabevik.appwidget.view.CheckedChangeListener(this, 3)
        items.add(telvaTraOnOff)

        items.add(HeaderItem(R.string.quick_tool_settings_kisekae_title))

        val designValue = LauncherPrefsKeys.QUICK_TOOL_DESIGN.getValue(this)
        // A stored value that matches no TelvaTraDesign id falls back to BLUE_SKY, so one radio
        // row is always marked as current.
        val currentDesign = TelvaTraDesign.values().firstOrNull { it.id == designValue } ?: TelvaTraDesign.BLUE_SKY

        // Each radio row gets the current design, its own design and a click lambda that forwards
        // that design to selectDesign.
        val blueSkyItem = TelvaTraRadioItem(
            currentDesign,
            TelvaTraDesign.BLUE_SKY
        ) {
            selectDesign(TelvaTraDesign.BLUE_SKY)
        }
        val nightSkyItem = TelvaTraRadioItem(currentDesign, TelvaTraDesign.NIGHT_SKY) {
            selectDesign(TelvaTraDesign.NIGHT_SKY)
        }
        val popArtItem = TelvaTraRadioItem(currentDesign, TelvaTraDesign.POP_ART) {
            selectDesign(TelvaTraDesign.POP_ART)
        }
        val colorfulDonutItem = TelvaTraRadioItem(currentDesign, TelvaTraDesign.COLORFUL_DONUT) {
            selectDesign(TelvaTraDesign.COLORFUL_DONUT)
        }
        val grassItem = TelvaTraRadioItem(currentDesign, TelvaTraDesign.GRASS) {
            selectDesign(TelvaTraDesign.GRASS)
        }
        val fireworkItem = TelvaTraRadioItem(currentDesign, TelvaTraDesign.FIREWORK) {
            selectDesign(TelvaTraDesign.FIREWORK)
        }
        val basicItem = TelvaTraRadioItem(currentDesign, TelvaTraDesign.BASIC) {
            selectDesign(TelvaTraDesign.BASIC)
        }

        items.add(blueSkyItem)
        items.add(nightSkyItem)
        items.add(popArtItem)
        items.add(colorfulDonutItem)
        items.add(grassItem)
        items.add(fireworkItem)
        items.add(basicItem)

        val note = getString(R.string.quick_tool_settings_kisekae_basic_note)
        items.add(FooterLeftItem(note))
        items.add(FooterItem())

        setAdapterItems(items)

        // Filled with the same instances that went to the adapter, so checked flags changed here
        // show up after refreshAdapter.
        designItems.also {
            it.clear()
            it.add(blueSkyItem)
            it.add(nightSkyItem)
            it.add(popArtItem)
            it.add(colorfulDonutItem)
            it.add(grassItem)
            it.add(fireworkItem)
            it.add(basicItem)
        }
    }

    fun selectDesign(design: TelvaTraDesign) {
        // First unchecks every other row that is checked, leaving at most the target checked.
        designItems.filter { it.design != design && it.checked }.forEach {
            it.checked = false
        }

        // Acts only when the target row exists and is not yet checked. Tapping the design that is
        // already selected does nothing: there is no preference write, no refresh and no
        // notification. Choosing NIGHT_SKY while BLUE_SKY is current stores NIGHT_SKY's id and
        // updates the notification.
        designItems.firstOrNull { it.design == design && !it.checked }?.let {
            it.checked = true
            LauncherPrefsKeys.QUICK_TOOL_DESIGN.setValue(this, design.id)
            // Redraws the rows so the changed checked flags become visible.
            refreshAdapter()
            TelvaTraHelper.showTelvaTraNotification(this)
        }
    }
}
