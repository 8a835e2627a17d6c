/*
 * A radio-button row for one TelvaTraDesign. It is checked when that design is the one passed in
 * as in use. bindView shows the bound item's thumbnail, label and checked flag, and clicks are
 * forwarded to the supplied listener.
 */
package com.quabevik.aqua.launcher.app.settings

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.RadioButton
import app.settings.row.SettingsItem
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.notification.TelvaTraDesign

class TelvaTraRadioItem(
    usingDesign: TelvaTraDesign,
    val design: TelvaTraDesign,
    val clickListener: View.OnClickListener
) : SettingsItem {

    /**
     * Computed once by identity, so it starts true only when the same instance was passed as both
     * designs; after that it changes only when assigned.
     */
    var checked = usingDesign === design

    override fun isEnabled(context: Context): Boolean = true

    @SuppressLint("InflateParams")
    override fun createView(layoutInflater: LayoutInflater, parent: ViewGroup): View =
        layoutInflater.inflate(R.layout.settings_list_row_radio_quick_tool, null, false)

    override fun bindView(group: ViewGroup, view: View, item: SettingsItem) {
        // Values come from the bound item, which must be a TelvaTraRadioItem. Changes to checked
        // appear only at the next bind.
        val menuItem = item as TelvaTraRadioItem

        // The thumbnail is set through setImageResource, so design.thumbnail must be a drawable
        // resource id.
        view.findViewById<ImageView>(R.id.icon).setImageResource(menuItem.design.thumbnail)
        view.findViewById<RadioButton>(R.id.radio_button).apply {
            setText(menuItem.design.label)
            isChecked = menuItem.checked
        }
    }

    /**
     * The listener receives the whole row view, not the RadioButton inside it.
     */
    override fun onItemClick(listView: ListView, view: View) {
        clickListener.onClick(view)
    }
}
