/*
 * Launcher kind listed first in the registry; its authority is its package name plus .settings,
 * and its type codes and containers keep the base defaults.
 */
package com.quabevik.aqua.launcher.app.otherlauncher;

public class LauncherKindTouchWiz extends AbsLauncherKindImpl {
    public LauncherKindTouchWiz(){
        packageName = "com.sec.android.app.launcher";
        settingsAuthority = "com.sec.android.app.launcher.settings";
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
