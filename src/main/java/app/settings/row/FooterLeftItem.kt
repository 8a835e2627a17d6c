/*
 * A disabled footer row that inflates settings_list_footer_left_item and shows the fixed text
 * given at construction.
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

class FooterLeftItem(val text: String?) : SettingsItem {
    /**
     * The cast requires the layout root to be a TextView; a null text shows as empty.
     */
    override fun bindView(root: ViewGroup, view: View, menuItem: SettingsItem) {
        (view as TextView).setText(text)
    }

    @SuppressLint("InflateParams")
    override fun createView(inflater: LayoutInflater, root: ViewGroup): View {
        return inflater.inflate(R.layout.settings_list_footer_left_item, null, false)
    }

    override fun isEnabled(context: Context): Boolean {
        return false
    }

    override fun onItemClick(listView: ListView, view: View) {
        super.onItemClick(listView, view)
    }
}
