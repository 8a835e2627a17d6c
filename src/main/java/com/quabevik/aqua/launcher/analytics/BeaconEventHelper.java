/*
 * Sends a one-time "launcher_live_beacon" event as the time since launcher install passes each
 * threshold in BEACON_EVENTS. Progress is kept in GTM_LAST_SENDED_BEACON_EVENT, so each threshold
 * is reported once across calls. Nothing happens until LAUNCHER_INSTALLED_TIME holds a positive
 * time.
 */
package com.quabevik.aqua.launcher.analytics;

import android.content.Context;

import com.quabevik.common.analytics.UserEventTrackingHelper;
import com.quabevik.common.util.PrefsHelper;

public class BeaconEventHelper {

    /**
     * Zero is the default for the last-sent key and means no beacon has been sent yet.
     */
    private static final int GTM_BEACON_EVENT_NONE = 0;
    private static final int GTM_BEACON_EVENT_5_MIN = 5;
    private static final int GTM_BEACON_EVENT_10_MIN = 10;
    private static final int GTM_BEACON_EVENT_15_MIN = 15;
    private static final int GTM_BEACON_EVENT_20_MIN = 20;
    private static final int GTM_BEACON_EVENT_30_MIN = 30;
    private static final int GTM_BEACON_EVENT_1_HOUR = 60;
    private static final int GTM_BEACON_EVENT_3_HOUR = 180;

    /**
     * Thresholds are in minutes and must stay in ascending order. The loop skips any value not
     * above the last one it sent, and reads the last entry as the maximum.
     */
    private static final int[] BEACON_EVENTS = new int[]{
            GTM_BEACON_EVENT_5_MIN,
            GTM_BEACON_EVENT_10_MIN,
            GTM_BEACON_EVENT_15_MIN,
            GTM_BEACON_EVENT_20_MIN,
            GTM_BEACON_EVENT_30_MIN,
            GTM_BEACON_EVENT_1_HOUR,
            GTM_BEACON_EVENT_3_HOUR,
    };

    public static final PrefsHelper.LongKey LAUNCHER_INSTALLED_TIME =
        new PrefsHelper.LongKey("launcher_installed_time", 0L);

    public static final PrefsHelper.IntKey GTM_LAST_SENDED_BEACON_EVENT =
        new PrefsHelper.IntKey("gtm_last_sended_beacon_event", GTM_BEACON_EVENT_NONE);

    /**
     * A single call can send several events. For example, with install 25 minutes ago and 5
     * already sent, it sends 10, 15 and 20 and stores 20.
     */
    public static void fireBeaconEventIfNeeds(Context context) {
        // Sends one event for every beacon interval (in minutes since install) that has passed and was not sent yet.
        long launcherInstallTime = LAUNCHER_INSTALLED_TIME.getValue(context);
        if (launcherInstallTime > 0) {
            final long curTime = System.currentTimeMillis();
            final long pastTime = curTime - launcherInstallTime;

            int lastSendedEvent = GTM_LAST_SENDED_BEACON_EVENT.getValue(context);
            int updatedBeaconEvent = lastSendedEvent;

            int lastIndex = BEACON_EVENTS.length-1;
            final int maxBeconValue = BEACON_EVENTS[lastIndex];

            // Once the 180-minute beacon is stored, the loop is skipped on every later call.
            if (lastSendedEvent < maxBeconValue) {
                for (int eventValue : BEACON_EVENTS) {
                    // The comparison is strict, so at exactly 5 minutes since install the 5 beacon
                    // is not sent yet.
                    if (updatedBeaconEvent < eventValue && pastTime > eventValue*60*1000L) {
                        updatedBeaconEvent = eventValue;
                        UserEventTrackingHelper.pushGeneralEvent(context, "launcher_live_beacon", String.valueOf(eventValue));
                    }
                }
            }

            // Written on every call with a positive install time, even when nothing new was sent.
            GTM_LAST_SENDED_BEACON_EVENT.setValue(context, updatedBeaconEvent);
        }
    }

}
