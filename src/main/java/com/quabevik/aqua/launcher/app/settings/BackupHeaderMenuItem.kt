/*
 * A settings row that is never enabled as a whole and inflates the backup header layout. bindView
 * reaches into that layout for the hint view and sends its clicks to a ViewClickDispatcher that
 * holds this item and the code 20, so only the hint reacts to taps.
 */
package com.quabevik.aqua.launcher.app.settings

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.quabevik.appwidget.view.ViewClickDispatcher
import app.settings.row.SettingsItem
import com.quabevik.aqua.launcher.buzzhome.R

class BackupHeaderMenuItem(
    var clickListener: View.OnClickListener
) : SettingsItem {

    /**
     * Returns false for every context, so the list row itself does not take clicks; the hint view
     * wired in bindView is the only clickable part.
     */
    override fun isEnabled(context: Context): Boolean = false

    /**
     * The view is inflated with a null root and not attached, so the layout's own root layout
     * parameters are not resolved against the list parent.
     */
    @SuppressLint("InflateParams")
    override fun createView(layoutInflater: LayoutInflater, parent: ViewGroup): View =
        layoutInflater.inflate(R.layout.settings_list_backup_header_item, null, false)

    override fun bindView(group: ViewGroup, view: View, item: SettingsItem) {
        view.findViewById<View>(R.id.backup_header_hint)
            .setOnClickListener(ViewClickDispatcher(this, 20))
    }
}
