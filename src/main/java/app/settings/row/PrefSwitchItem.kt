/*
 * Switch row backed by a boolean preference. bindPref loads the stored value into checked, and
 * each toggle writes the new value back before SwitchItem notifies its listener.
 */
package app.settings.row

import android.app.Activity
import android.widget.CompoundButton
import app.ads.AppUtils2
import com.quabevik.common.util.PrefsHelper

open class PrefSwitchItem : SwitchItem {
    /**
     * Stays null until bindPref is called, and while it is null toggles are not saved.
     */
    var prefKey: PrefsHelper.BoolKey? = null

    constructor(
        activity: Activity,
        iconId: Int,
        titleId: Int,
        summaryId: Int
    ) : super(activity, iconId, titleId, summaryId)

    constructor(activity: Activity, titleId: Int, summaryId: Int) : super(
        activity,
        0,
        titleId,
        summaryId
    )

    /**
     * The order is haptic feedback, then saving the value, then the base call, so checkedListener
     * sees a preference that is already saved.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, checked: Boolean) {
        if (buttonView != null) {
            AppUtils2.hapticClick(buttonView)
        }
        prefKey?.setValue(activity, checked)
        super.onCheckedChanged(buttonView, checked)
    }

    fun bindPref(prefs: PrefsHelper.BoolKey) {
        prefKey = prefs
        checked = prefs.getValue(activity)
    }
}
