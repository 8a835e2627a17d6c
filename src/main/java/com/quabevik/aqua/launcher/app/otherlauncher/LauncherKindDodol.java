package com.quabevik.aqua.launcher.app.otherlauncher;

public class LauncherKindDodol extends AbsLauncherKindImpl {

    /**
     * A provider matches this kind only when it is exported and its package name and authority
     * equal these values exactly.
     */
    public LauncherKindDodol() {
        PACKAGENAME = "com.campmobile.launcher";
        AUTHORITY = "com.campmobile.launcher.settings";
    }

    @Override
    public String getAuthority() {
        return AUTHORITY;
    }

    @Override
    public String getPackageName() {
        return PACKAGENAME;
    }
}
