/*
 * Kotlin one-argument function that ignores its argument and returns Unit; one shared instance
 * lives in INSTANCE.
 */
package com.quabevik.aqua.launcher.app.view;

import kotlin.jvm.functions.Function1;

public final class NoOpExceptionHandler implements Function1 {
    public static final NoOpExceptionHandler INSTANCE;
    
    @Override
    public final Object invoke(final Object o) {
        return kotlin.Unit.INSTANCE;
    }
    
    static {
        INSTANCE = new NoOpExceptionHandler();
    }
}
