package com.quabevik.aqua.launcher.app.shrunk;

import android.content.ComponentName;

import logging.ErrorLogger;

/**
 * App helpers that the shrinker had moved into a kotlin.* library package: it reports a problem the app
 * recovers from, and tells which widget providers may stand on the desktop more than once.
 */
public final class a_2 {
    public a_2() {
    }

    /** Logs the throwable as a non-fatal error; the caller carries on. */
    public static void logNonFatal(Throwable t) {
        ErrorLogger.logNonFatal(t);
    }

    /**
     * The app's own configurable widgets (com.quabevik.appwidget providers) keep every instance,
     * each with its own configuration; other providers are kept once.
     */
    public boolean keepsEveryInstance(ComponentName providerName) {
        return providerName.getClassName().startsWith("com.quabevik.appwidget.");
    }
}
