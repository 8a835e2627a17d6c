/*
 * Reads and removes entries in the app's private preference file; getStartingTime returns 0 when
 * no starting time is stored.
 */
package jp.co.weltalin.android.saloon.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Settings {

    private static final String PREFERENCE_NAME = "preference_saloon_settings";

    public static final String KEY_STARTING_TIME = "starting_time";

    private Settings() {
    }

    public static long getStartingTime(Context c) {
        return getPreference(c).getLong(KEY_STARTING_TIME, 0);
    }

    private static SharedPreferences getPreference(Context c) {
        return c.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getEditor(Context c) {
        return getPreference(c).edit();
    }

    public static void removePreference(Context c, String key) {
        final SharedPreferences.Editor editor = getEditor(c);
        // commit writes the change synchronously on the calling thread; removing a key that is
        // absent leaves the stored values unchanged.
        editor.remove(key).commit();
    }
}
