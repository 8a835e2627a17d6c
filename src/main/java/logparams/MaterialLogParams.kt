package logparams

import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.AppIconCustomize
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.ThemeMaterials

/**
 * Log values of the chosen theme materials, sent with the icon chooser's "complete" click.
 */
class MaterialLogParams {
    /** How many app icons were given an image of their own. */
    fun iconParam(materials: ThemeMaterials): String =
        materials.appIcons.count { it.custom == AppIconCustomize.ICON }.toString()

    /** How many app icons were set to open another app (each is also logged as app_<id>). */
    fun appParam(materials: ThemeMaterials): String =
        materials.appIcons.count { it.custom == AppIconCustomize.APP }.toString()
}
