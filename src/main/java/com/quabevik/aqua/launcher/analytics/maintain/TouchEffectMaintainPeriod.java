/*
 * Tracks how long the touch effect type has stayed unchanged. It sends the type name joined to the
 * whole days elapsed since the stored period start, and resetMaintainPeriod moves that start to
 * the current time.
 */
package com.quabevik.aqua.launcher.analytics.maintain;

import android.content.Context;
import android.text.TextUtils;

import com.quabevik.aqua.launcher.analytics.Event;
import com.quabevik.aqua.launcher.app.HomePrefs;
import com.quabevik.common.util.PrefsHelper;

import java.util.concurrent.TimeUnit;

public class TouchEffectMaintainPeriod extends MaintainPeriodItem {
    /**
     * The fallback start time is the clock reading when this class is initialized.
     */
    private static final PrefsHelper.LongKey MAINTAIN_PERIOD_OF_TOUCH_EFFECT = new PrefsHelper.LongKey("maintain_period_of_touch_effect", System.currentTimeMillis());

    @Override
    public Object getCurrentValue(Context context) {
        return HomePrefs.TOUCH_EFFECT_TYPE.getValue(context);
    }

    @Override
    public Event getEvent(Context context) {
        String touchEffectType = (String) getCurrentValue(context);
        // A null or empty type becomes "not settings", so no effect set for 3 days yields "not
        // settings_3".
        String value = (TextUtils.isEmpty(touchEffectType) ? "not settings" : touchEffectType);
        value += "_" + TimeUnit.MILLISECONDS.toDays(getPeriodTime(context));

        return new Event("maintain_settings", "maintain_touch_effect", value);
    }

    @Override
    public long getPeriodTime(Context context) {
        return System.currentTimeMillis() - MAINTAIN_PERIOD_OF_TOUCH_EFFECT.getValue(context);
    }

    @Override
    public void resetMaintainPeriod(Context context) {
        MAINTAIN_PERIOD_OF_TOUCH_EFFECT.setValue(context, System.currentTimeMillis());
    }
}
