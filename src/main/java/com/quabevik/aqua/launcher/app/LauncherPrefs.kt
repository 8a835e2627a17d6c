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
    /** The optimize screen's counted closes, each a try at the interstitial (5, 15, 25, ... open it). */
    val INTERSTITIAL_AD_CHALLENGE_COUNT = PrefsHelper.IntKey(PrefsKey.INTERSTITIAL_AD_CHALLENGE_COUNT, 0)
    val OPTIMIZE_VIEW_COUNT = INTERSTITIAL_AD_CHALLENGE_COUNT
    /** Where the default-home request came from (the key the other screens set before asking). */
    val DEFAULT_HOME_FROM: PrefsHelper.StringKey = LauncherPrefsKeys.DEFAULT_SETTING_OPENED_FROM
    val lastOptimizeNotificationTime = PrefsHelper.LongKey(PrefsKey.LAST_OPTIMIZE_NOTIFICATION_TIME, 0L)
}
