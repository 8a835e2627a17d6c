/*
 * Launcher kind that sets only its package and an authority formed as the package plus .settings;
 * the overriding getters return those same fields.
 */
package com.quabevik.aqua.launcher.app.otherlauncher;

public class LauncherKindLge extends AbsLauncherKindImpl {
    public LauncherKindLge(){
        packageName = "com.lge.launcher2";
        settingsAuthority = "com.lge.launcher2.settings";
    }

    @Override
    public String getSettingsAuthority() {
        return settingsAuthority;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }
}
