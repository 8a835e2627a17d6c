/*
 * Reads the stored device ID from the private "yssens_preferences" file. With a null context
 * nothing is opened, and getDuid returns the empty string.
 */
package jp.co.weltalin.android.customlog;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferenceからDuidの読み出しを担当する
 */
public class DuidPreferences {
    public SharedPreferences preferences = null;

    public DuidPreferences (Context context) {
        if (context == null) {
            return;
        }
        preferences = context.getSharedPreferences("yssens_preferences",
                android.content.Context.MODE_PRIVATE);
    }

    public String getDuid() {
        if (preferences != null) {
            return preferences.getString("yssens_duid", "");
        }
        return "";
    }

}
