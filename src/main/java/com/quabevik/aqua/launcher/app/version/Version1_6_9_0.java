/*
 * Upgrade step at version 1060900 that passes the single old key
 * workspace_display_option_iconstyle, in a one-element array, to
 * LauncherUtils.removeOldPreferenceValue.
 */
package com.quabevik.aqua.launcher.app.version;

import android.content.Context;

import com.quabevik.aqua.launcher.util.LauncherUtils;

public class Version1_6_9_0 implements VersionUpdateData {

    public final int Version1_6_9_0 = 1060900;

    private Context context;

    public Version1_6_9_0(Context context) {
        this.context = context;
    }

    @Override
    public void update() {
        LauncherUtils.removeOldPreferenceValue(context, new String[]{"workspace_display_option_iconstyle"});
    }

    @Override
    public int getVersion() {
        return Version1_6_9_0;
    }

}
