/*
 * Preference-backed switch row that differs from PrefSwitchItem only in the layout it inflates.
 */
package app.settings.row

import android.annotation.SuppressLint
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.quabevik.aqua.launcher.buzzhome.R

class PrefSwitchNewItem : PrefSwitchItem {

    constructor(
        activity: Activity,
        iconId: Int,
        titleId: Int,
        summaryId: Int
    ) : super(activity, iconId, titleId, summaryId)

    /**
     * This form passes no icon, and PrefSwitchItem then uses 0 as the icon ID.
     */
    constructor(activity: Activity, titleId: Int, summaryId: Int) : super(
        activity,
        titleId,
        summaryId
    )

    @SuppressLint("InflateParams")
    override fun createView(inflater: LayoutInflater, parent: ViewGroup): View {
        // The layout needs an R.id.blue_switch view, because SwitchItem.bindView skips the switch
        // without error if the view is missing.
        return inflater.inflate(R.layout.settings_list_row_title_summary_icon_switch_new, null, false)
    }
}
