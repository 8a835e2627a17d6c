package com.quabevik.aqua.launcher.app.wallpaper.service

import android.net.Uri
import androidx.lifecycle.o_2
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.view.DesktopView
import app.fenrevio.icons.IconManager

/**
 * Defaults read the application instance at construction. With no desktop view, the default
 * predicate reports every URI as not applying.
 */
class ApplyingStateSetterService(
    val appliedImages: List<String>,
    val desktopView: DesktopView? = LauncherApplication.requireInstance().workspaceView?.desktopView,
    val iconManager: IconManager = LauncherApplication.requireInstance().iconManager,
    val panelBackgroundUriExtractorService: o_2 = o_2(),
    val currentApplyingBackgroundUris: (Uri) -> Boolean = { uri ->
        desktopView?.isApplyingBackground(uri) == true
    },
)
