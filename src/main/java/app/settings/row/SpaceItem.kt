/*
 * A disabled spacer row: it inflates settings_list_space_item and binds nothing into it. Clicks
 * reach only the interface's empty default.
 */
package app.settings.row

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView

import com.quabevik.aqua.launcher.buzzhome.R

class SpaceItem : SettingsItem {
    override fun bindView(root: ViewGroup, view: View, menuItem: SettingsItem) {
    }

    @SuppressLint("InflateParams")
    override fun createView(inflater: LayoutInflater, root: ViewGroup): View {
        return inflater.inflate(R.layout.settings_list_space_item, null, false)
    }

    override fun isEnabled(context: Context): Boolean {
        return false
    }

    override fun onItemClick(listView: ListView, view: View) {
        super.onItemClick(listView, view)
    }
}
