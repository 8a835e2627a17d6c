/*
 * Launcher kind whose authority carries a launcher2 suffix while its package does not; both must
 * match a provider exactly, and other values are the defaults.
 */
package com.quabevik.aqua.launcher.app.otherlauncher;

public class LauncherKindLauncher2 extends AbsLauncherKindImpl {
    public LauncherKindLauncher2() {
        packageName = "com.android.launcher";
        settingsAuthority = "com.android.launcher2.settings";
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
