/*
 * Tracks how long the floating launcher show flag has kept its value. It reports the flag as text
 * joined to the whole days since the period's stored start time, and resetMaintainPeriod moves
 * that start time to now.
 */
package com.quabevik.aqua.launcher.analytics.maintain;

import android.content.Context;

import com.quabevik.aqua.launcher.analytics.Event;
import com.quabevik.aqua.launcher.app.floatinglauncher.FloatingPrefs;
import com.quabevik.common.util.PrefsHelper;

import java.util.concurrent.TimeUnit;

public class FloatingMaintainPeriod extends MaintainPeriodItem {
    private static final PrefsHelper.LongKey MAINTAIN_PERIOD_OF_FLOATING_LAUNCHER = new PrefsHelper.LongKey("maintain_period_of_floating_launcher", System.currentTimeMillis());

    @Override
    public Object getCurrentValue(Context context) {
        return FloatingPrefs.WILL_SHOW.getValue(context);
    }

    @Override
    public Event getEvent(Context context) {
        // The cast needs the preference to hold a Boolean; any other type would throw
        // ClassCastException here.
        Boolean floatingState = (Boolean) getCurrentValue(context);

        // String.valueOf gives "true" or "false", or "null" for a null flag, so a flag that has
        // been true for 5 days yields "true_5".
        String value = String.valueOf(floatingState);
        value += "_" + TimeUnit.MILLISECONDS.toDays(getPeriodTime(context));

        return new Event("maintain_settings", "maintain_floating_state", value);
    }

    @Override
    public long getPeriodTime(Context context) {
        return System.currentTimeMillis() - MAINTAIN_PERIOD_OF_FLOATING_LAUNCHER.getValue(context);
    }

    @Override
    public void resetMaintainPeriod(Context context) {
        MAINTAIN_PERIOD_OF_FLOATING_LAUNCHER.setValue(context, System.currentTimeMillis());
    }
}
