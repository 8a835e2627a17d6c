/*
 * A disabled header row that inflates settings_list_header_item and shows the string resource
 * given by textResId.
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

class HeaderItem(val textResId: Int) : SettingsItem {
    override fun bindView(root: ViewGroup, view: View, menuItem: SettingsItem) {
        // Unlike the footer rows, a view that is not a TextView is left untouched rather than
        // failing the cast.
        if (view is TextView) {
            view.setText(textResId)
        }
    }

    @SuppressLint("InflateParams")
    override fun createView(inflater: LayoutInflater, root: ViewGroup): View {
        return inflater.inflate(R.layout.settings_list_header_item, null, false)
    }

    override fun isEnabled(context: Context): Boolean {
        return false
    }

    override fun onItemClick(listView: ListView, view: View) {
        super.onItemClick(listView, view)
    }
}
