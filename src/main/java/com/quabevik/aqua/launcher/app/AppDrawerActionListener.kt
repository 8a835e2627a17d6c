/*
 * Sends app drawer item actions and wallpaper category clicks back to the home activity. An item
 * action runs the activity's click handling and then launches the item, in that order. Both
 * category clicks only close the drawer and ignore the clicked category's data.
 */
package com.quabevik.aqua.launcher.app

import android.view.View
import com.quabevik.aqua.homepackbuzz.client.api.response.HBCategoryResponse
import com.quabevik.aqua.homepackbuzz.client.api.response.FenrevioColorResponse
import com.quabevik.aqua.launcher.app.view.appdrawer.ApplicationItemActionListener
import com.quabevik.aqua.launcher.app.wallpaper.DrawerController
import com.quabevik.aqua.launcher.app.wallpaper.WallpaperBrowserCategoryView
import com.quabevik.aqua.launcher.model.ApplicationItem

class AppDrawerActionListener(private val activity: HomeActivity) : ApplicationItemActionListener, WallpaperBrowserCategoryView.OnCategoryClickListener {
    /**
     * Both calls get the same view and item, and the click handling runs before the launch.
     */
    override fun onItemAction(view: View, item: ApplicationItem) {
        activity.onItemClick(view, item)
        activity.launchApplicationItem(item, view)
    }

    override fun onColorCategoryClick(data: FenrevioColorResponse) {
        val drawerController: DrawerController? = activity.drawerController
        drawerController?.setOpen(false)
    }

    override fun onGeneralCategoryClick(data: HBCategoryResponse) {
        val drawerController: DrawerController? = activity.drawerController
        drawerController?.setOpen(false)
    }
}
