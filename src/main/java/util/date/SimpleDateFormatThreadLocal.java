/*
 * Gives each thread its own SimpleDateFormat for the pattern, created on that thread's first
 * get(), because SimpleDateFormat is not thread-safe.
 */
package util.date;

import java.text.SimpleDateFormat;

public final class SimpleDateFormatThreadLocal extends ThreadLocal<SimpleDateFormat> {

    public final String pattern;

    public SimpleDateFormatThreadLocal(String pattern) {
        this.pattern = pattern;
    }

    @Override
    public SimpleDateFormat initialValue() {
        return new SimpleDateFormat(pattern);
    }
}
