/*
 * Describes one other launcher by package name and settings-provider authority, stored in fields
 * inherited from AbsLauncherKindImpl and returned unchanged by both getters.
 */
package com.quabevik.aqua.launcher.app.otherlauncher;

public class LauncherKindDodol extends AbsLauncherKindImpl {

    public LauncherKindDodol() {
        packageName = "com.campmobile.launcher";
        settingsAuthority = "com.campmobile.launcher.settings";
    }

    @Override
    public String getAuthority() {
        return settingsAuthority;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }
}
