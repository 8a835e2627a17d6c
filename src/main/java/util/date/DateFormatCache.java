/*
 * A static cache of per-thread SimpleDateFormat holders keyed by string, so each thread uses its
 * own formatter.
 */
package util.date;

import java.text.SimpleDateFormat;
import java.util.HashMap;

public class DateFormatCache {

    public static HashMap<String, ThreadLocal<SimpleDateFormat>> formatCache =
            new HashMap<String, ThreadLocal<SimpleDateFormat>>();
}
