/*
 * Three shared ThrowingRunnable constants differ only in kind; run() switches on it and returns
 * without throwing for every kind, with kind 0 first reading HomeActivity.Companion, which
 * initializes the HomeActivity class if that has not yet happened.
 */
package com.quabevik.aqua.launcher.app;

import app.function.ThrowingRunnable;

public final class HomeActivityAction implements ThrowingRunnable {

    public static final HomeActivityAction DEFAULT_ACTION = new HomeActivityAction(2);
    public static final HomeActivityAction HOME_ACTION = new HomeActivityAction(0);
    public static final HomeActivityAction NOOP_ACTION = new HomeActivityAction(1);
    public final int kind;

    public HomeActivityAction(int kind) {
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                HomeActivity.Companion companion = HomeActivity.Companion;
                return;
            }
            default:
                return;
        }
    }
}
