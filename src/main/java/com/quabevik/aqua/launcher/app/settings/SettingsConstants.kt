/*
 * Holds one shared value: the UltConst page type for settings.
 */
package com.quabevik.aqua.launcher.app.settings

import jp.co.weltalin.android.ult.UltConst

object SettingsConstants {

    val settingsPageType = UltConst.PageType.BUZZ_SETTINGS
}
