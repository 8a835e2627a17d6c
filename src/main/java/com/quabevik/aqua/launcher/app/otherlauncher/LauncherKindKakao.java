package com.quabevik.aqua.launcher.app.otherlauncher;

public class LauncherKindKakao extends AbsLauncherKindImpl {

    /**
     * A provider matches only when it is exported and both values match exactly.
     */
    public LauncherKindKakao() {
        PACKAGENAME = "com.kakao.home";
        AUTHORITY = "com.kakao.home.settings";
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
