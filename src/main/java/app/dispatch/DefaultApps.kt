/*
 * Immutable holder mapping integer keys to app icons, with a shared empty instance.
 */
package app.dispatch

import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.model.AppIcon

data class DefaultApps(val items: Map<Int, AppIcon>) {
    companion object {
        val EMPTY = DefaultApps(LinkedHashMap())
    }
}
