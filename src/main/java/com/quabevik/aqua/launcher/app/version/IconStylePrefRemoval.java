/*
 * Version step for code 1060900 that removes obsolete keys, here only the workspace icon-style
 * option, from the default shared preferences.
 */
package com.quabevik.aqua.launcher.app.version;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class IconStylePrefRemoval implements VersionUpgrade {

    public Context context;

    public IconStylePrefRemoval(Context context) {
        this.context = context;
    }

    @Override
    public int getVersion() {
        return 1060900;
    }

    @Override
    public void apply(int prevVersion) {
        String[] removeList = new String[] {
                "workspace_display_option_iconstyle"
        };

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        for (int i = 0, n = removeList.length; i < n; i++) {
            String key = removeList[i];
            // Only keys that are present are queued for removal; when none are, the editor still
            // applies an empty batch.
            if (prefs.contains(key))
                editor.remove(key);
        }
        editor.apply();
    }
}
