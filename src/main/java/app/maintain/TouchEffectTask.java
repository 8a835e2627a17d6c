/*
 * Tracks the touch-effect type: currentValue returns LauncherPrefsKeys.touchEffectType's value as
 * read, and markUpdated stamps the current time under the touch-effect period key.
 */
package app.maintain;

import android.content.Context;

import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;
import com.quabevik.common.util.PrefsHelper;

import jp.co.weltalin.android.saloon.preference.PrefsKey;

public class TouchEffectTask extends MaintainTask {

    /**
     * Its time argument is fixed when the class initializes.
     */
    public static final PrefsHelper.LongKey touchEffectPeriodKey = new PrefsHelper.LongKey(PrefsKey.MAINTAIN_PERIOD_OF_TOUCH_EFFECT, System.currentTimeMillis());

    @Override
    public void markUpdated(Context ctx) {
        touchEffectPeriodKey.setValue(ctx, System.currentTimeMillis());
    }

    @Override
    public Object currentValue(Context ctx) {
        return LauncherPrefsKeys.touchEffectType.getValue(ctx);
    }
}
