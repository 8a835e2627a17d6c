/*
 * Identifies one other launcher to AbsLauncherKindImpl by its package name and a settings
 * authority formed by appending .settings to it.
 */
package com.quabevik.aqua.launcher.app.otherlauncher

class LauncherKindPixelLuancher : AbsLauncherKindImpl() {

    override fun getPackageName(): String {
        return "com.google.android.apps.nexuslauncher"
    }

    override fun getSettingsAuthority(): String {
        return "com.google.android.apps.nexuslauncher.settings"
    }

}
