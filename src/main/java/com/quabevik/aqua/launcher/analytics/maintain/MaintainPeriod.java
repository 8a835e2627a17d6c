/*
 * Drives the four setting trackers. recordInitialValues captures each setting's starting value,
 * resetMaintainPeriodIfNeeded restarts a tracker's period when its setting differs from that
 * value, and sendMaintainEvents pushes one analytics event per tracker at most about once a day.
 * recordInitialValues must run first, because the comparison calls equals on the recorded value.
 */
package com.quabevik.aqua.launcher.analytics.maintain;

import android.content.Context;
import android.text.format.DateUtils;

import com.quabevik.aqua.launcher.analytics.Event;
import com.quabevik.common.analytics.UserEventTrackingHelper;
import com.quabevik.common.util.PrefsHelper;

import java.util.Arrays;
import java.util.List;

public class MaintainPeriod {

    private static final PrefsHelper.LongKey SEND_MAINTAIN_VALUE_LAST_TIME = new PrefsHelper.LongKey("send_maintain_value_lasttime", 0L);

    /**
     * Events are pushed in this list order.
     */
    private static final List<MaintainPeriodItem> periodItemList = Arrays.asList(
            new TouchEffectMaintainPeriod(),
            new BadgeStyleValueMaintainPeriod(),
            new MultiBgModeMaintainPeriod(),
            new FloatingMaintainPeriod()
    );

    public static void sendMaintainEvents(Context context) {
        long currentTime = System.currentTimeMillis();
        long lastSendTime = SEND_MAINTAIN_VALUE_LAST_TIME.getValue(context);

        // The first call only stamps the time and sends nothing, so the earliest report comes on a
        // later call made more than a day after it.
        if (lastSendTime == 0) {
            SEND_MAINTAIN_VALUE_LAST_TIME.setValue(context, currentTime);
        } else if (currentTime - lastSendTime > DateUtils.DAY_IN_MILLIS) {
            for (MaintainPeriodItem periodItem : periodItemList) {
                Event event = periodItem.getEvent(context);
                UserEventTrackingHelper.pushGeneralEvent(context, event.getCategory(), event.getAction(), event.getValue());
            }
            SEND_MAINTAIN_VALUE_LAST_TIME.setValue(context, currentTime);
        }
    }

    public static void recordInitialValues(Context context) {
        for (MaintainPeriodItem maintainPeriodItem : periodItemList) {
            maintainPeriodItem.setInitValue(context);
        }
    }

    public static void resetMaintainPeriodIfNeeded(Context context) {
        for (MaintainPeriodItem maintainPeriodItem : periodItemList) {
            maintainPeriodItem.resetMaintainPeriodIfNeeded(context);
        }
    }
}
