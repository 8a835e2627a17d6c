/*
 * Switch row with no icon that differs from SwitchItem only in its inflated layout.
 */
package app.settings.row

import android.annotation.SuppressLint
import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.quabevik.aqua.launcher.buzzhome.R

class SwitchNewItem(
    app: Activity,
    titleId: Int,
    summaryId: Int
) : SwitchItem(app, titleId, summaryId) {
    /**
     * The layout is the same one PrefSwitchNewItem uses, and it also needs R.id.blue_switch for
     * the switch to be bound.
     */
    @SuppressLint("InflateParams")
    override fun createView(inflater: LayoutInflater, parent: ViewGroup): View =
        inflater.inflate(
            R.layout.settings_list_row_title_summary_icon_switch_new,
            null, false
        )
}
