/*
 * Gives the app leveled logging calls that all funnel into one private log method taking an
 * Android priority, an optional throwable and a printf-style message with arguments. That method
 * has an empty body, so calls currently produce no output. buildMessage shows the message shape
 * the helpers produce: the caller's short class name, method, file and line, then a colon and the
 * formatted text.
 */
package jp.co.weltalin.android.saloon.util;

import android.text.TextUtils;
import android.util.Log;

public class Logger {

    private static final String TAG = "Saloon";
    private static final String ANONYMOUS_CALLER = "<anonymous>";
    private static final String PACKAGE_SEPARATOR = ".";

    /**
     * Position in the current thread's stack trace that is read as the calling frame; a trace
     * shorter than this makes the prefix <anonymous>.
     */
    private static final int CALLER_ELEMENT_INDEX = 6;

    private Logger() {
    }

    public static void debug() {
        log(Log.DEBUG, null, null);
    }

    public static void debug(String message, Object... args) {
        log(Log.DEBUG, null, message, args);
    }

    public static void info(String message, Object... args) {
        log(Log.INFO, null, message, args);
    }

    public static void warn(String message, Object... args) {
        log(Log.WARN, null, message, args);
    }

    public static void error(Throwable t) {
        log(Log.ERROR, t, null);
    }

    public static void error(String message, Object... args) {
        log(Log.ERROR, null, message, args);
    }

    public static void error(Throwable t, String message, Object... args) {
        log(Log.ERROR, t, message, args);
    }

    // Logging output is disabled in this build.
    private static void log(int priority, Throwable t, String message, Object... args) {
    }

    private static String buildMessage(String message, Object... args) {
        final StringBuilder b = new StringBuilder();

        appendCallerInformation(b);

        String msg;
        try {
            // A bad pattern or an argument mismatch falls back to the raw message; a null message
            // makes format throw, so msg becomes null and nothing is appended.
            msg = String.format(message, args);
        } catch (Exception e) {
            msg = message;
        }
        if (!TextUtils.isEmpty(msg)) {
            b.append(": ").append(msg);
        }
        return b.toString();
    }

    private static void appendCallerInformation(StringBuilder b) {
        final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        if (stackTrace.length < CALLER_ELEMENT_INDEX) {
            b.append(ANONYMOUS_CALLER);
            return;
        }

        final StackTraceElement caller = stackTrace[CALLER_ELEMENT_INDEX];
        String className = caller.getClassName();
        try {
            // With no dot lastIndexOf gives -1, so startIndex is 0 and the whole name is kept;
            // a.b.Foo becomes Foo.
            final int startIndex = className.lastIndexOf(PACKAGE_SEPARATOR) + 1;
            className = className.substring(startIndex);
        } catch (Exception e) {
            className = caller.getClassName();
        }
        // Produces, for example, Foo.bar(Foo.java:42).
        b.append(className).append(PACKAGE_SEPARATOR)
                .append(caller.getMethodName())
                .append("(")
                .append(caller.getFileName())
                .append(":")
                .append(caller.getLineNumber())
                .append(")");
    }
}
