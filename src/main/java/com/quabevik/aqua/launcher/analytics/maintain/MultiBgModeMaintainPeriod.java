/*
 * Tracks how long the workspace display mode has stayed the same. It reports the mode as a label
 * plus the whole days since the stored period start, and resetMaintainPeriod sets that start to
 * the current time.
 */
package com.quabevik.aqua.launcher.analytics.maintain;

import android.content.Context;

import com.quabevik.aqua.launcher.analytics.Event;
import com.quabevik.aqua.launcher.app.HomePrefs;
import com.quabevik.common.util.PrefsHelper;

import java.util.concurrent.TimeUnit;

public class MultiBgModeMaintainPeriod extends MaintainPeriodItem {

    private static final PrefsHelper.LongKey MAINTAIN_PERIOD_OF_MULTI_BG_MODE = new PrefsHelper.LongKey("maintain_period_of_multi_bg_mode", System.currentTimeMillis());

    @Override
    public Object getCurrentValue(Context context) {
        // The int is boxed to an Integer, so equals in the base class compares numeric values and
        // the cast in getEvent succeeds.
        return HomePrefs.WORKSPACE_DISPLAY_OPTION_DISPLAY_MODE.getValue(context).intValue();
    }

    @Override
    public Event getEvent(Context context) {
        int multiBgMode = (Integer) getCurrentValue(context);
        // Only 1 maps to the panel label and any other mode counts as desktop, so mode 1 held for
        // 2 days gives "mode_panel_2".
        String value = multiBgMode == 1 ? "mode_panel" : "mode_desktop";
        value += "_" + TimeUnit.MILLISECONDS.toDays(getPeriodTime(context));

        return new Event("maintain_settings", "maintain_multi_bg_mode", value);
    }

    @Override
    public long getPeriodTime(Context context) {
        return System.currentTimeMillis() - MAINTAIN_PERIOD_OF_MULTI_BG_MODE.getValue(context);
    }

    @Override
    public void resetMaintainPeriod(Context context) {
        MAINTAIN_PERIOD_OF_MULTI_BG_MODE.setValue(context, System.currentTimeMillis());
    }
}
