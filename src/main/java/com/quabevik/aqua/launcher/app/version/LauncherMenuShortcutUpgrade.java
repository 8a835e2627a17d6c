/*
 * Gives the two-finger-down glide gesture the launcher menu command when that gesture is not yet
 * enabled. The same step runs as version step 1050104 and through update().
 */
package com.quabevik.aqua.launcher.app.version;

import android.content.Context;
import android.content.Intent;

import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;
import com.quabevik.aqua.launcher.buzzhome.R;

public class LauncherMenuShortcutUpgrade implements VersionUpgrade, VersionUpdateData {

    public Context context;
    public LauncherMenuShortcutUpgrade(Context context) {
        this.context = context;
    }

    @Override
    public int getVersion() {
        return 1050104;
    }

    /**
     * The same step run from LauncherVersionUpdateHelper, which passes no previous version.
     */
    @Override
    public void update() {
        apply(0);
    }

    @Override
    public void apply(int prevVersion) {
        // An already enabled gesture is left as it is, so a choice the user made survives and
        // running the step again changes nothing.
        if (!LauncherPrefsKeys.gestureTwoFingerDownGlideEnabled.getValue(context)) {
            Intent intent = new Intent("com.quabevik.aqua.launcher.home.intent.action.BUZZLAUNCHER_MENU")
                    .addCategory("com.quabevik.aqua.launcher.home.intent.category.COMMAND").putExtra("preferenceSummary", R.string.action_launcher_menu);
            // The intent is stored as a URI string from toUri(0), and the action is written before
            // the enabled flag.
            LauncherPrefsKeys.gestureTwoFingerDownGlideAction.setValue(context, intent.toUri(0));
            LauncherPrefsKeys.gestureTwoFingerDownGlideEnabled.setValue(context, true);
        }
    }
}
