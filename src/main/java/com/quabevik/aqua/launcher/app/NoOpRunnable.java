package com.quabevik.aqua.launcher.app;

import app.function.ThrowingRunnable;

/**
 * Two shared instances whose run has no effect.
 */
public final class NoOpRunnable implements ThrowingRunnable {
    public static final NoOpRunnable EMPTY = new NoOpRunnable(0);
    public static final NoOpRunnable EMPTY_WITH_ARG = new NoOpRunnable(1);

    // Both instances do nothing, so the kind is not kept
    public NoOpRunnable(int kind) {}

    @Override
    public final void run() {}
}
