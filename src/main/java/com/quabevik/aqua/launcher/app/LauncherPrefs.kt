package com.quabevik.aqua.launcher.app

import com.quabevik.common.util.PrefsHelper
import jp.co.weltalin.android.saloon.preference.PrefsKey

/**
 * Preference keys with their defaults when unset. Version and time values read 0, and the
 * conversion and display flags read true until written.
 */
object LauncherPrefs {
    val curVersionCode = PrefsHelper.IntKey(PrefsKey.LAUNCHERVER_PREFS_CUR_VERCODE, 0)
    val prevVersionCode = PrefsHelper.IntKey(PrefsKey.LAUNCHERVER_PREFS_PREV_VERCODE, 0)
    val installVersion = PrefsHelper.IntKey(PrefsKey.INSTALL_VERSION, 0)
    val installedTime = PrefsHelper.LongKey(PrefsKey.LAUNCHER_INSTALLED_TIME, 0L)
    val isFirstInstalled = PrefsHelper.BoolKey(PrefsKey.LAUNCHERVER_PREFS_IS_FIRST_INSTALLED, false)
    val needConvertToYjapp = PrefsHelper.BoolKey(PrefsKey.NEED_TO_CONVERT_TO_YJAPP, true)
    val needConvertToDrawer = PrefsHelper.BoolKey(PrefsKey.NEED_TO_CONVERT_TO_DRAWER, true)
    val showFenrevioDownloadOption = PrefsHelper.BoolKey(PrefsKey.SHOW_FENREVIO_DOWNLOAD_OPTION, true)
    val settingRecommendTheme = PrefsHelper.BoolKey(PrefsKey.SETTING_RECOMMEND_THEME, true)
    /** The high-memory action's id (HighMemoryActionType); unset reads as the notification. */
    val HIGH_MEMORY_ACTION_TYPE = PrefsHelper.StringKey(PrefsKey.HIGH_MEMORY_ACTION_TYPE, "notification")
    val UNDER_MONITORING_DEFAULT_SUGGESTION_FOR_AUTO_OPTIMIZE_FROM = PrefsHelper.StringKey(PrefsKey.UNDER_MONITORING_DEFAULT_SUGGESTION_FOR_AUTO_OPTIMIZE_FROM, "")
}
