/*
 * Launcher kind identified by the package and settings authority set in its constructor; the
 * authority is the package plus .settings, and all other values are the defaults.
 */
package com.quabevik.aqua.launcher.app.otherlauncher;

public class LauncherKindNova extends AbsLauncherKindImpl {
    public LauncherKindNova(){
        packageName = "com.teslacoilsw.launcher";
        settingsAuthority = "com.teslacoilsw.launcher.settings";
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
