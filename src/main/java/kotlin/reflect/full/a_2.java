package kotlin.reflect.full;

import logging.ErrorLogger;

/**
 * An app helper that the shrinker moved into this library package: it reports a problem the app
 * recovers from.
 */
public final class a_2 {
    private a_2() {
    }

    /** Logs the throwable as a non-fatal error; the caller carries on. */
    public static void i(Throwable t) {
        ErrorLogger.logNonFatal(t);
    }
}
