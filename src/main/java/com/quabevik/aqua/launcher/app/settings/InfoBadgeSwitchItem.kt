/*
 * A switch row whose enabled state follows the global info badge preference. Each toggle is
 * written to an optional boolKey and then passed on to checkedListener.
 */
package com.quabevik.aqua.launcher.app.settings

import android.app.Activity
import android.content.Context
import android.widget.CompoundButton
import com.quabevik.aqua.launcher.app.infobadge.InfoBadgePrefs
import app.settings.row.SwitchItem
import com.quabevik.common.util.PrefsHelper

class InfoBadgeSwitchItem(activity: Activity, globalEnabledKey: Int) : SwitchItem(
    activity,
    globalEnabledKey,
    0
) {

    /**
     * While this is null, toggles are only forwarded and not stored.
     */
    var boolKey: PrefsHelper.BoolKey? = null

    override fun isEnabled(context: Context): Boolean {
        return InfoBadgePrefs.GLOBAL_ENABLED.getValue(context)
    }

    /**
     * The value is stored before the listener runs, so the listener reads the new preference
     * value.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        boolKey?.setValue(activity, isChecked)
        checkedListener?.onCheckedChanged(buttonView, isChecked)
    }
}
