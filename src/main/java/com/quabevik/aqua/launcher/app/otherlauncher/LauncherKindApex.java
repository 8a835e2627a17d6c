/*
 * Launcher kind with its own package name and settings authority set in the constructor; type
 * codes and container ids keep the base defaults.
 */
package com.quabevik.aqua.launcher.app.otherlauncher;

public class LauncherKindApex extends AbsLauncherKindImpl {
    public LauncherKindApex() {
        settingsAuthority = "com.anddoes.launcher.settings";
        packageName = "com.anddoes.launcher";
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
