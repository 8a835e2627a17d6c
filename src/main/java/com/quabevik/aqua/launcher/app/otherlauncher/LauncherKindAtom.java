/*
 * Launcher kind whose settings authority uses a different prefix from its package name; both must
 * match a provider exactly, and all other values are the defaults.
 */
package com.quabevik.aqua.launcher.app.otherlauncher;

public class LauncherKindAtom extends AbsLauncherKindImpl {
    public LauncherKindAtom() {
        packageName = "com.dlto.atom.launcher";
        settingsAuthority = "com.nemustech.slauncher.settings";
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
