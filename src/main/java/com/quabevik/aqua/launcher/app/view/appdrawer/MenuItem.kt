/*
 * Lists the popup menu entries, each pairing an icon drawable resource with a label string
 * resource. addToMenu adds the given entries to a BalloonPopupMenu in argument order, passing each
 * enum constant as the entry's key.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer

import com.quabevik.aqua.launcher.buzzhome.R
import app.popup.BalloonPopupMenu

enum class MenuItem(internal val iconResId: Int, internal val textResId: Int) {
    UNINSTALL(R.drawable.ic_popup_menu_uninstall, R.string.uninstall),
    APP_INFO(R.drawable.ic_popup_menu_appinfo, R.string.app_info),
    HIDE_APP(R.drawable.ic_popup_menu_hide_app, R.string.hide),
    RENAME(R.drawable.ic_menu_edit, R.string.rename),
    UNFOLD(R.drawable.ic_menu_unfold, R.string.release_folder);

    companion object {
        fun addToMenu(menuBuilder: BalloonPopupMenu, vararg items: MenuItem) {
            for (item in items)
                menuBuilder.add(item, item.iconResId, item.textResId)
        }
    }
}
