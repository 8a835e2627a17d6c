package logging;

import timber.log.Timber;

/**
 * The app's error and debug log: every caught error goes here. Messages go to Timber, so what is
 * kept depends on the planted tree (TimberLog.configLoggingTree plants a silent one for release).
 * Also known to callers as errorlog.ErrorLogger and app.logging.ErrorLogger.
 */
public final class ErrorLogger {
    /** The instance for callers that log through an object (logger.d, instance.debug). */
    public static final ErrorLogger logger = new ErrorLogger();
    public static final ErrorLogger instance = logger;

    private ErrorLogger() {
    }

    /** Sets the tag of the next message on this thread. */
    public static ErrorLogger tag(String tag) {
        Timber.tag(tag);
        return logger;
    }

    public void d(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void debug(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void logMessage(String message) {
        Timber.d(message);
    }

    public static void log(String message) {
        Timber.e(message);
    }

    public static void log(Throwable t) {
        Timber.e(t);
    }

    public static void logError(Throwable t) {
        Timber.e(t);
    }

    public static void logErrorWithMessage(Throwable t, String message) {
        Timber.e(t, message);
    }

    public static void logException(Throwable t) {
        Timber.e(t);
    }

    public static void logThrowable(Throwable t) {
        Timber.e(t);
    }

    public static void logFailure(Throwable t) {
        Timber.e(t);
    }

    public static void error(Throwable t) {
        Timber.e(t);
    }

    public static void report(Throwable t) {
        Timber.e(t);
    }

    public static void reportError(Throwable t) {
        Timber.e(t);
    }

    public static void reportFailure(Throwable t) {
        Timber.e(t);
    }

    public static void logFatal(Throwable t) {
        Timber.wtf(t);
    }

    public static void logNonFatal(Throwable t) {
        Timber.w(t);
    }

    public static void logWarning(Throwable t) {
        Timber.w(t);
    }

    public static void warn(Throwable t) {
        Timber.w(t);
    }

    public static void logDebug(Throwable t) {
        Timber.d(t);
    }
}
