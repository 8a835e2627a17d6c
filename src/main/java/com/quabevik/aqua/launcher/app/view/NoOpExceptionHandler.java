package com.quabevik.aqua.launcher.app.view;

import functions.UnaryCallback;

public final class NoOpExceptionHandler implements UnaryCallback {
    public static final NoOpExceptionHandler INSTANCE;
    
    /**
     * Ignores its argument and always returns Unit.
     */
    @Override
    public final Object invoke(final Object o) {
        return kotlin.Unit.INSTANCE;
    }
    
    static {
        INSTANCE = new NoOpExceptionHandler();
    }
}
