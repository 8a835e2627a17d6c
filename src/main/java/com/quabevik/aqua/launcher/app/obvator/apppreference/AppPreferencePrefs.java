/*
 * Declares typed preference keys with their defaults for the app-preference and stats settings.
 */
package com.quabevik.aqua.launcher.app.obvator.apppreference;

import com.quabevik.common.util.PrefsHelper;

import java.util.Locale;

public class AppPreferencePrefs extends PrefsHelper {

    public static final BoolKey IS_ENABLED_APPPREFERENCE = new BoolKey("is_enabled_apppreference", true);
    /**
     * The default is the device's country code as read when this class is first loaded.
     */
    public static final StringKey APPPREFERENCE_LOCALE = new StringKey("apppreference_locale", Locale.getDefault().getCountry());
    /**
     * Read by AppPreferenceGetter for the seven-day refresh check; the 0 default makes a first
     * check always refresh.
     */
    public static final LongKey APPPREFERENCE_LAST_UPDATE_TIME = new LongKey("apppreference_last_update_time", 0L);

    public static final BoolKey IS_ENABLED_OBVATOR_RESULT_DIALOG = new BoolKey("is_enabled_obvator_result_dialog", true);

    public static final LongKey STATS_POLICY_LAST_UPDATE_TIME = new LongKey("stats_policy_last_update_time", 0L);
    public static final LongKey STATS_LAST_POST_TIME = new LongKey("stats_last_post_time", 0L);
    public static final LongKey STATS_POST_INTERVAL = new LongKey("stats_post_interval", 0L);
    public static final LongKey STATS_LAUNCH_COUNT_UNIQUE_PERIOD = new LongKey("stats_launcher_count_unique_period", 0L);

    public static final BoolKey IS_SET_APPPREFERENCE = new BoolKey("is_set_apppreference", false);

}
