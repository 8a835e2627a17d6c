/*
 * Tells whether two epoch-millisecond instants fall on different calendar days in the default time
 * zone, by comparing their year, month and day of month.
 */
package jp.co.weltalin.android.saloon.util;

import java.util.Calendar;

public class DatetimeUtils {

    private DatetimeUtils() {
    }

    public static boolean isDateChanged(long oldTimemilles, long newTimemilles) {

        Calendar oldC = convertToCalendar(oldTimemilles);
        Calendar newC = convertToCalendar(newTimemilles);

        // Equal day numbers in different months or years still count as a change, so all three
        // fields are checked.
        return (oldC.get(Calendar.YEAR) != newC.get(Calendar.YEAR))
                || (oldC.get(Calendar.MONTH) != newC.get(Calendar.MONTH))
                || (oldC.get(Calendar.DAY_OF_MONTH) != newC.get(Calendar.DAY_OF_MONTH));
    }

    private static Calendar convertToCalendar(long timemilles) {
        Calendar result = Calendar.getInstance();
        result.setTimeInMillis(timemilles);
        return result;
    }
}
