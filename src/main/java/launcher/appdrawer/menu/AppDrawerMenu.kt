/*
 * Holds the popup layer and item listener for the app drawer's balloon menu, along with the fixed
 * order of its entries: uninstall, app info, hide.
 */
package launcher.appdrawer.menu

import com.quabevik.aqua.launcher.app.view.appdrawer.MenuItem
import com.quabevik.aqua.launcher.view.PopupLayerView
import app.popup.BalloonPopupMenu

class AppDrawerMenu(
    val popupLayer: PopupLayerView,
    val addMenuListener: BalloonPopupMenu.ItemSelectListener
) {
    companion object {
        val menuItems = arrayOf(
            MenuItem.UNINSTALL,
            MenuItem.APP_INFO,
            MenuItem.HIDE_APP
        )
    }
}
