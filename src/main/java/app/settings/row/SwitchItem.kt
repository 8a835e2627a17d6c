/*
 * Settings row with a switch whose state is kept in the item's checked field. bindView copies that
 * field onto the switch view, and each user toggle copies it back and calls onCheckedChanged,
 * which subclasses extend and which forwards to checkedListener. A click on the row flips the
 * switch, so it goes through the same listener path as a direct tap.
 */
package app.settings.row

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ListView
import androidx.appcompat.widget.SwitchCompat
import com.quabevik.aqua.launcher.buzzhome.R

open class SwitchItem : TitleSummaryItem {

    /**
     * Holds the switch state for this item, so the state is kept when the row view is recycled.
     */
    var checked: Boolean = false

    /**
     * Optional observer of toggles, and when it is null a toggle only updates checked.
     */
    var checkedListener: CompoundButton.OnCheckedChangeListener? = null

    constructor(activity: Activity, titleId: Int, summaryId: Int) : super(
        activity,
        0,
        titleId,
        summaryId,
        null
    )

    constructor(
        activity: Activity,
        iconId: Int,
        titleId: Int,
        summaryId: Int
    ) : super(
        activity,
        iconId,
        titleId,
        summaryId,
        null
    )

    override fun bindView(parent: ViewGroup, convertView: View, absMenuItem: SettingsItem) {
        super.bindView(parent, convertView, absMenuItem)
        // The cast throws ClassCastException if the list passes an item that is not a SwitchItem.
        val item = absMenuItem as SwitchItem
        val switch = convertView.findViewById<SwitchCompat>(R.id.blue_switch)
        // The old listener is cleared first so that setting isChecked on a recycled view does not
        // fire the listener of the item that used the view before.
        switch?.setOnCheckedChangeListener(null)
        switch?.isChecked = item.checked
        if (switch != null) {
            // The enabled state comes from this row's isEnabled, using the parent's context.
            switch.isEnabled = isEnabled(parent.context)
        }
        switch?.setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener {buttonView, checked ->
            // The row keeps the new state, so that a rebind (refreshAdapter) shows it.
            this.checked = checked
            onCheckedChanged(
                buttonView,
                checked
            )
        }
        )
    }

    open fun onCheckedChanged(buttonView: CompoundButton?, checked: Boolean) {
        checkedListener?.onCheckedChanged(buttonView, checked)
    }

    @SuppressLint("InflateParams")
    override fun createView(inflater: LayoutInflater, parent: ViewGroup): View =
        inflater.inflate(
            R.layout.settings_list_row_title_summary_icon_switch,
            null, false
        )

    override fun onItemClick(listView: ListView, view: View) {
        super.onItemClick(listView, view)
        val switch = view.findViewById<SwitchCompat>(R.id.blue_switch)
        // Flipping the view triggers the listener set in bindView, so checked and onCheckedChanged
        // are updated exactly as they are for a direct tap.
        switch?.isChecked = !switch.isChecked
    }
}
