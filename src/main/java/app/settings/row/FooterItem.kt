/*
 * A disabled footer row that inflates settings_list_footer_item and shows text. The text can be
 * passed to the constructor or assigned later, and each bind reads its current value.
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

class FooterItem() : SettingsItem {
    var text: String? = null

    constructor(text: String?) : this() {
        this.text = text
    }

    /**
     * The cast requires the footer layout's root to be a TextView; a null text shows an empty
     * view.
     */
    override fun bindView(root: ViewGroup, view: View, menuItem: SettingsItem) {
        (view as TextView).setText(text)
    }

    @SuppressLint("InflateParams")
    override fun createView(inflater: LayoutInflater, root: ViewGroup): View {
        return inflater.inflate(R.layout.settings_list_footer_item, null, false)
    }

    override fun isEnabled(context: Context): Boolean {
        return false
    }

    override fun onItemClick(listView: ListView, view: View) {
        super.onItemClick(listView, view)
    }
}
