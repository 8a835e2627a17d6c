/*
 * A settings row with no view: createView returns null, bindView does nothing, and isEnabled is
 * always false. Clicks fall through to the interface's empty default.
 */
package app.settings.row

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView

class EmptySettingsItem : SettingsItem {
    override fun bindView(root: ViewGroup, view: View, menuItem: SettingsItem) {
    }

    override fun createView(inflater: LayoutInflater, root: ViewGroup): View? {
        return null
    }

    override fun isEnabled(context: Context): Boolean {
        return false
    }

    override fun onItemClick(listView: ListView, view: View) {
        super.onItemClick(listView, view)
    }
}
