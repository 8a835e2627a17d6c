/*
 * Upgrade step at version 1060707 that sets APPDRAWER_PAGE_CYCLE_ENABLE to false when update is
 * called, overwriting any value already stored.
 */
package com.quabevik.aqua.launcher.app.version;

import android.content.Context;

import com.quabevik.aqua.launcher.app.HomePrefs;

public class Version1_6_7_7 implements VersionUpdateData {

    public final int VERSION_1_6_7_7 = 1060707;

    private Context context;

    public Version1_6_7_7(Context context) {
        this.context = context;
    }

    @Override
    public void update() {
        // 페이징 기본값 변경하기마련..
        HomePrefs.APPDRAWER_PAGE_CYCLE_ENABLE.setValue(context, false);
    }

    @Override
    public int getVersion() {
        return VERSION_1_6_7_7;
    }
}
