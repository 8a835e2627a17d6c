/*
 * Tracks the badge-shape setting: currentValue reports the name from
 * InfoBadgePrefs.getCurrentShapeName, and markUpdated records the current time under the
 * badge-style period key.
 */
package app.maintain;

import android.content.Context;

import com.quabevik.aqua.launcher.app.infobadge.InfoBadgePrefs;
import com.quabevik.common.util.PrefsHelper;

import jp.co.weltalin.android.saloon.preference.PrefsKey;

public class BadgeStyleTask extends MaintainTask {

    /**
     * The time argument is read once, when the class initializes.
     */
    public static final PrefsHelper.LongKey badgeStylePeriodKey = new PrefsHelper.LongKey(PrefsKey.MAINTAIN_PERIOD_OF_BADGE_STYLE, System.currentTimeMillis());

    @Override
    public void markUpdated(Context ctx) {
        badgeStylePeriodKey.setValue(ctx, System.currentTimeMillis());
    }

    @Override
    public Object currentValue(Context ctx) {
        return InfoBadgePrefs.getCurrentShapeName(ctx);
    }
}
