/*
 * Tracks the workspace display mode: when its value changes, markUpdated stores the current time
 * under the multi-background period key.
 */
package app.maintain;

import android.content.Context;

import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;
import com.quabevik.common.util.PrefsHelper;

import jp.co.weltalin.android.saloon.preference.PrefsKey;

public class MultiBgModeTask extends MaintainTask {

    public static final PrefsHelper.LongKey multiBgPeriodKey = new PrefsHelper.LongKey(PrefsKey.MAINTAIN_PERIOD_OF_MULTI_BG_MODE, System.currentTimeMillis());

    @Override
    public void markUpdated(Context ctx) {
        multiBgPeriodKey.setValue(ctx, System.currentTimeMillis());
    }

    @Override
    public Object currentValue(Context ctx) {
        // intValue() reboxes the stored value as an Integer whatever type getValue returns.
        return LauncherPrefsKeys.workspaceDisplayOptionDisplayMode.getValue(ctx).intValue();
    }
}
