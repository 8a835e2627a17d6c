/*
 * Classifies how long ago the launcher was first installed into fixed day buckets. It reads the
 * stored install time from BeaconEventHelper and compares the elapsed time with multiples of
 * LauncherUtils.ONE_DAY.
 */
package com.quabevik.aqua.launcher.util;

import android.content.Context;

import com.quabevik.aqua.launcher.analytics.BeaconEventHelper;

public class PeriodOfUseHelper {

    public enum Period {
        ONE_DAY(1),
        OVER_THREE_DAYS(3),
        OVER_ONE_WEEK(7),
        OVER_HALF_OF_MONTH(15),
        OVER_ONE_MONTH(30);

        private int day;
        private Period(int day) {
            this.day = day;
        }

        public int getDay() {
            return day;
        }
    }

    public static Period getPeriod(Context context) {
        long firstInstalledTime = BeaconEventHelper.LAUNCHER_INSTALLED_TIME.getValue(context);
        long lastTimeAfterInstall = System.currentTimeMillis() - firstInstalledTime;

        Period period = Period.ONE_DAY;
        // Thresholds are checked from largest down, so the first match wins. For example, 10
        // elapsed days (864,000,000 ms) fail 30 and 15 but pass 7 * 86,400,000, giving
        // OVER_ONE_WEEK. Anything under three days, including a future install time, stays
        // ONE_DAY.
        if (lastTimeAfterInstall >= Period.OVER_ONE_MONTH.getDay() * LauncherUtils.ONE_DAY) {
            period = Period.OVER_ONE_MONTH;
        } else if (lastTimeAfterInstall >= Period.OVER_HALF_OF_MONTH.getDay() * LauncherUtils.ONE_DAY) {
            period = Period.OVER_HALF_OF_MONTH;
        } else if (lastTimeAfterInstall >= Period.OVER_ONE_WEEK.getDay() * LauncherUtils.ONE_DAY) {
            period = Period.OVER_ONE_WEEK;
        } else if (lastTimeAfterInstall >= Period.OVER_THREE_DAYS.getDay() * LauncherUtils.ONE_DAY) {
            period = Period.OVER_THREE_DAYS;
        }
        return period;
    }

}
