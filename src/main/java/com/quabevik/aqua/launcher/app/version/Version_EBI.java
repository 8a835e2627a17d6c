/*
 * Upgrade step at version 1070400 that sets COACHMARK_APPDRAWER_PASSED to true, so the stored flag
 * reads as passed regardless of its earlier value.
 */
package com.quabevik.aqua.launcher.app.version;

import android.content.Context;

import com.quabevik.aqua.launcher.app.coachmark.CoachMarkPrefs;

public class Version_EBI implements VersionUpdateData {

    public final int VersionEBI = 1070400;

    private final Context context;

    public Version_EBI(Context context) {
        this.context = context;
    }

    @Override
    public void update() {
        // 앱드로어 호출 코치마크 무조건 처리하기
        CoachMarkPrefs.COACHMARK_APPDRAWER_PASSED.setValue(context, true);
    }

    @Override
    public int getVersion() {
        return VersionEBI;
    }

}
