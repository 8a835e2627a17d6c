/*
 * Identifies one other launcher by its package name and settings-provider authority, kept in
 * inherited fields and returned as set by the constructor.
 */
package com.quabevik.aqua.launcher.app.otherlauncher;

public class LauncherKindKakao extends AbsLauncherKindImpl {

    public LauncherKindKakao() {
        packageName = "com.kakao.home";
        settingsAuthority = "com.kakao.home.settings";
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
