/*
 * Launcher kind whose settings authority is its package name plus .settings; all type codes and
 * container ids keep the base defaults.
 */
package com.quabevik.aqua.launcher.app.otherlauncher;

public class LauncherKindLauncherPro extends AbsLauncherKindImpl {
    public LauncherKindLauncherPro() {
        packageName = "com.fede.launcher";
        settingsAuthority = "com.fede.launcher.settings";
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
