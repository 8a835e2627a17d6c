/*
 * Contract for one settings list row: createView makes the view, bindView fills it from the given
 * item, and isEnabled reports whether the row is active. onItemClick does nothing unless
 * overridden.
 */
package app.settings.row

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView

interface SettingsItem {
    fun bindView(root: ViewGroup, view: View, menuItem: SettingsItem)

    fun createView(inflater: LayoutInflater, root: ViewGroup): View?

    fun isEnabled(context: Context): Boolean

    fun onItemClick(listView: ListView, view: View) {
    }
}
