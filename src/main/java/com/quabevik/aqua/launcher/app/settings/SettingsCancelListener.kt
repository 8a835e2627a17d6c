/*
 * A dialog cancel listener whose kind decides what target and extra must be. Kind 0 resets a
 * switch row to the stored icon size optimization preference and refreshes the settings list. Any
 * other kind logs a cancel click for a search page.
 */
package com.quabevik.aqua.launcher.app.settings

import android.content.DialogInterface
import android.widget.ArrayAdapter
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys
import app.settings.row.SwitchItem
import app.quasalio.UltTracker
import jp.co.weltalin.android.saloon.ui.SearchActivity
import jp.co.weltalin.android.ult.UltConst

class SettingsCancelListener(
    private val target: Any,
    private val extra: Any,
    private val kind: Int
) : DialogInterface.OnCancelListener {

    override fun onCancel(dialog: DialogInterface) {
        when (kind) {
            0 -> {
                // For kind 0, target must be a SwitchItem and extra a SettingsMainActivity, or the
                // casts throw.
                val switchItem = target as SwitchItem
                val settingsMainActivity = extra as SettingsMainActivity

                // Setting the switch from the stored value makes the row show the saved preference
                // again after the dialog is cancelled.
                val iconSizeOptimization =
                    LauncherPrefsKeys.NotificationPrefs.SETTINGS_PREFS_ICON_SIZE_OPTIMIZATION.getValue(settingsMainActivity)
                switchItem.checked = iconSizeOptimization
                ((settingsMainActivity.listView.adapter) as ArrayAdapter<*>).notifyDataSetChanged()
            }
            else -> {
                // For any kind other than 0, target must be a SearchActivity and extra a
                // UltConst.Sec.
                val searchActivity = target as SearchActivity
                val sec = extra as UltConst.Sec
                UltTracker.logClickWithDefaults(
                    searchActivity,
                    UltConst.PageType.YAHOO_SEARCH,
                    sec,
                    UltConst.Slk.CANCEL_INSTALL_YBRWOSER
                )
            }
        }
    }
}
