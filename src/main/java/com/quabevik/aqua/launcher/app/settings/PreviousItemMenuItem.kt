/*
 * A settings row with an icon, a title and a divider, always enabled. bindView fills the inflated
 * row from the bound item, and onItemClick hands the row's view to the supplied click listener.
 */
package com.quabevik.aqua.launcher.app.settings

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import app.settings.row.SettingsItem
import com.quabevik.aqua.launcher.buzzhome.R

class PreviousItemMenuItem(
    val iconRes: Int,
    val titleRes: Int,
    val dividerVisibility: Int,
    val clickListener: View.OnClickListener
) : SettingsItem {

    /**
     * Returns true for every context, so the row always takes clicks.
     */
    override fun isEnabled(context: Context): Boolean = true

    @SuppressLint("InflateParams")
    override fun createView(layoutInflater: LayoutInflater, parent: ViewGroup): View =
        layoutInflater.inflate(R.layout.settings_previous_item_list_row, null, false)

    override fun bindView(group: ViewGroup, view: View, item: SettingsItem) {
        // The bound item must be a PreviousItemMenuItem, or the cast throws; the icon and title
        // are taken from that item.
        val itemMenuItem = item as PreviousItemMenuItem
        view.findViewById<ImageView>(R.id.icon).setImageResource(itemMenuItem.iconRes)
        view.findViewById<TextView>(R.id.title).setText(itemMenuItem.titleRes)
        // The divider visibility is read from this instance, not from the bound item.
        view.findViewById<View>(R.id.divider).visibility = dividerVisibility
    }

    /**
     * The clicked row view is passed straight to clickListener.
     */
    override fun onItemClick(listView: ListView, view: View) {
        clickListener.onClick(view)
    }
}
