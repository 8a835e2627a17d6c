package app.common.launcher.core.home

import com.quabevik.aqua.launcher.app.LauncherPrefsKeys

/** The icon-style frame's preferences, under the names it reads: the keys the icon style screen keeps. */
object HomePrefs {
    val applyAllIcons = LauncherPrefsKeys.isApplyAllIconStyle
    val refreshTime = LauncherPrefsKeys.WSEDIT_LAST_ICONSTYLELIST_UPDATED_TIME
    val iconStyleId = LauncherPrefsKeys.WORKSPACE_DISPLAY_OPTION_ICONSTYLE
}
