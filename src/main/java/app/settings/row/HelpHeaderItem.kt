/*
 * A disabled header row that inflates settings_list_help_header_item and shows a fixed message in
 * its header_text view.
 */
package app.settings.row

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView

import com.quabevik.aqua.launcher.buzzhome.R

class HelpHeaderItem(val message: String) : SettingsItem {
    override fun bindView(root: ViewGroup, view: View, menuItem: SettingsItem) {
        // The inflated layout must contain header_text, or the assignment below throws.
        val textTitle = view.findViewById<TextView>(R.id.header_text)
        textTitle.text = message
    }

    @SuppressLint("InflateParams")
    override fun createView(inflater: LayoutInflater, root: ViewGroup): View {
        return inflater.inflate(R.layout.settings_list_help_header_item, null, false)
    }

    override fun isEnabled(context: Context): Boolean {
        return false
    }

    override fun onItemClick(listView: ListView, view: View) {
        super.onItemClick(listView, view)
    }
}
