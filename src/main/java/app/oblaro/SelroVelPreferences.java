/*
 * Preference store used as a process-wide singleton: init(context) creates the instance once,
 * later calls are ignored, and getInstance throws until init has run.
 */
package app.oblaro;

import android.content.Context;

import util.date.PreferenceStore;

public class SelroVelPreferences extends PreferenceStore {
    public static SelroVelPreferences instance;

    public static final synchronized SelroVelPreferences getInstance() {
        if (instance == null) {
            throw new RuntimeException("Do call after 'init' method.");
        }
        return instance;
    }

    public static final synchronized void init(Context context) {
        if (instance == null) {
            instance = new SelroVelPreferences(context);
        }
    }

    public SelroVelPreferences(Context context) {
        super(context, "power_connect_preference");
    }

    public boolean isDialogDismissed(String campaignId) {
        String key = String.format("key_power_connect_dialog_dont_show_%s", campaignId);
        // Reads a per-campaign flag that defaults to false when unset; campaignId "abc" reads
        // "key_power_connect_dialog_dont_show_abc", and a null id gives the suffix "null".
        return preferences.getBoolean(key, false);
    }

}
