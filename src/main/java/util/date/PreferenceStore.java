/*
 * Opens the SharedPreferences file named by namespace in MODE_PRIVATE, so only this app can read
 * it, and exposes it as preferences.
 */
package util.date;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {

    public final SharedPreferences preferences;

    public PreferenceStore(final Context context, final String namespace) {
        preferences = context.getSharedPreferences(namespace, Context.MODE_PRIVATE);
    }
}
