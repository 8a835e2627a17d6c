/*
 * Launcher kind whose settings authority sits under a different prefix from its package name;
 * exact matches of both are needed to find its provider.
 */
package com.quabevik.aqua.launcher.app.otherlauncher;

public class LauncherKindPantech extends AbsLauncherKindImpl {
    public LauncherKindPantech(){
        packageName = "com.pantech.launcher2";
        settingsAuthority = "com.android.launcher.settings";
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
