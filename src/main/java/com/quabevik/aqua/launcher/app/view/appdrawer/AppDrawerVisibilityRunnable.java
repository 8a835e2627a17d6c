/*
 * Holds an AppDrawerRootView and a flag, and when run passes that flag to the view's
 * finishHideAnimation, so the call can be run later as a Runnable.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer;

public final class AppDrawerVisibilityRunnable implements Runnable {
    public final AppDrawerRootView rootView;
    public final boolean state;

    public AppDrawerVisibilityRunnable(AppDrawerRootView appDrawerRootView, boolean animate) {
        this.rootView = appDrawerRootView;
        this.state = animate;
    }

    @Override
    public final void run() {
        this.rootView.finishHideAnimation(this.state);
    }
}
