/*
 * Reports how long the current info badge shape has been in use: a stored timestamp marks when the
 * period began, getPeriodTime measures the time elapsed since then, and getEvent labels the shape
 * name with the whole days elapsed.
 */
package com.quabevik.aqua.launcher.analytics.maintain;

import android.content.Context;

import com.quabevik.aqua.launcher.analytics.Event;
import com.quabevik.aqua.launcher.app.infobadge.InfoBadgePrefs;
import com.quabevik.common.util.PrefsHelper;

import java.util.concurrent.TimeUnit;

class BadgeStyleValueMaintainPeriod extends MaintainPeriodItem {
    /**
     * The fallback timestamp is the clock reading at the moment this class is initialized.
     */
    private static final PrefsHelper.LongKey MAINTAIN_PERIOD_OF_BADGE_STYLE = new PrefsHelper.LongKey("maintain_period_of_badge_style", System.currentTimeMillis());

    @Override
    public Object getCurrentValue(Context context) {
        return InfoBadgePrefs.getCurrentShapeName(context);
    }

    @Override
    public Event getEvent(Context context) {
        String value = InfoBadgePrefs.getCurrentShapeName(context);
        // toDays truncates, so 47 hours elapsed appends "_1".
        value += "_" + TimeUnit.MILLISECONDS.toDays(getPeriodTime(context));

        return new Event("maintain_settings", "maintain_badge_style", value);
    }

    @Override
    public long getPeriodTime(Context context) {
        return System.currentTimeMillis() - MAINTAIN_PERIOD_OF_BADGE_STYLE.getValue(context);
    }

    @Override
    public void resetMaintainPeriod(Context context) {
        MAINTAIN_PERIOD_OF_BADGE_STYLE.setValue(context, System.currentTimeMillis());
    }
}
