package app.launcher.home.core.base

import com.quabevik.aqua.launcher.app.LauncherPrefsKeys

/** The search panel's preference, under the name it reads: the copyright-free theme switch the launcher keeps. */
object HomePrefs {
    @JvmField
    val FREE_COPYRIGHT_THEME = LauncherPrefsKeys.FREE_COPYRIGHT_THEME
}
