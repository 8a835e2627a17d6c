/*
 * Declares three long preference keys, each defaulting to 0L, named for the last send time of the
 * application, home activity and quick access usage events.
 */
package com.quabevik.aqua.launcher.app;

import com.quabevik.common.util.PrefsHelper;

public class LauncherUsagePrefs {
    public static final PrefsHelper.LongKey LAST_USAGE_APPLICATION_EVENT_SENDED_TIME = new PrefsHelper.LongKey("last_usage_application_event_sended_time", 0L);
    public static final PrefsHelper.LongKey LAST_USAGE_HOMEACTIVITY_EVENT_SENDED_TIME = new PrefsHelper.LongKey("last_usage_homeactivity_event_sended_time", 0L);
    public static final PrefsHelper.LongKey LAST_USAGE_QUICK_ACCESS_EVENT_SENDED_TIME = new PrefsHelper.LongKey("last_usage_quick_access_event_sended_time", 0L);
}
