/*
 * Sets each icon in a wallpaper apply model as a panel background. Model index n is matched to the
 * nth desktop item and the nth desktop view. Afterwards it asks the workspace view for a relayout
 * and refreshes all panel backgrounds.
 */
package com.quabevik.aqua.launcher.app

import com.quabevik.aqua.launcher.app.wallpaper.IconKey
import com.quabevik.aqua.launcher.app.wallpaper.ListWallpaperApplyModel
import com.quabevik.aqua.launcher.model.Panel

internal class HomeActivityWallpaperApplyListener(val activity: HomeActivity) : (ListWallpaperApplyModel) -> Unit {
    override fun invoke(listWallpaperApplyModel: ListWallpaperApplyModel) {
        // Either value may be null; then no panel matches and nothing is set, but the final
        // relayout and refresh still run.
        val desktop = if (activity.workspace != null) activity.workspace!!.desktop else null
        val desktopView = if (activity.workspaceView != null) activity.workspaceView!!.desktopView else null

        val size = listWallpaperApplyModel.items.size
        // Positions must line up: model item 2 pairs with desktop child 2 and view child 2; an
        // index whose item isn't a Panel is skipped.
        for (n in 0 until size) {
            var iconKey: IconKey? = null
            // Size is read once before the loop, so if the list shrinks meanwhile, the catch
            // treats the missing index as having no icon.
            try {
                iconKey = listWallpaperApplyModel.items[n]
            } catch (e: IndexOutOfBoundsException) {
                //ignore
            }
            if (iconKey != null) {
                val uri = iconKey.icon
                val item = if (desktop != null) desktop.getChildAt(n) else null
                val panel = if (item is Panel) item else null
                if (panel != null) {
                    val view = if (desktopView != null) desktopView.getChildAt(n) else null
                    if (view != null) {
                        activity.setPanelBackground(uri, panel, view)
                    }
                }
            }
        }
        // The relayout and background refresh run even if no background was set in the loop.
        if (activity.workspaceView != null) {
            activity.workspaceView!!.requestLayout()
        }
        if (activity.desktopPanelController != null) {
            activity.desktopPanelController!!.updatePanelBackgrounds(null, null)
        }
    }
}
