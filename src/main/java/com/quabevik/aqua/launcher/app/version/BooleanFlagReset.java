/*
 * Version step for code 1090400 that switches the keep-process-on-background notification
 * preference off.
 */
package com.quabevik.aqua.launcher.app.version;

import android.content.Context;

import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;

public class BooleanFlagReset implements VersionUpgrade {

    public final Context context;

    public BooleanFlagReset(Context context) {
        this.context = context;
    }

    @Override
    public void apply(int prevVersion) {
        // prevVersion is ignored, so running the step again just writes false again.
        LauncherPrefsKeys.NotificationPrefs.keepProcessOnBackground.setValue(context, false);
    }

    @Override
    public int getVersion() {
        return 1090400;
    }
}
