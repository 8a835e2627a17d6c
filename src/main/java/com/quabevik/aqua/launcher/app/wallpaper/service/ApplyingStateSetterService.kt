package com.quabevik.aqua.launcher.app.wallpaper.service

import android.net.Uri
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.view.DesktopView
import app.fenrevio.icons.IconManager
import com.quabevik.aqua.launcher.model.Icon
import com.quabevik.aqua.launcher.model.Panel

/**
 * Defaults read the application instance at construction. With no desktop view, the default
 * predicate (WallpaperUriMatcher) reports every URI as not applying.
 */
class ApplyingStateSetterService(
    val appliedImages: List<String>,
    val desktopView: DesktopView? = LauncherApplication.requireInstance().workspaceView?.desktopView,
    val iconManager: IconManager = LauncherApplication.requireInstance().iconManager,
    val panelBackgroundUriExtractorService: PanelBackgroundUriExtractor = PanelBackgroundUriExtractor(),
    val currentApplyingBackgroundUris: (Uri?) -> Boolean = WallpaperUriMatcher(desktopView),
)

/** Gives the uri of a panel's background image; null for no panel or a background that is not a MyIcon. */
class PanelBackgroundUriExtractor {
    fun extract(panel: Panel?): String? = (panel?.background as? Icon.MyIcon)?.uri?.toString()
}
