package com.quabevik.aqua.launcher.app.view.appdrawer;

/**
 * Defers finishHideAnimation, passing the flag captured when the runnable was created.
 */
public final class AppDrawerVisibilityRunnable implements Runnable {
    public final AppDrawerRootView rootView;
    public final boolean state;

    public AppDrawerVisibilityRunnable(AppDrawerRootView appDrawerRootView, boolean z) {
        this.rootView = appDrawerRootView;
        this.state = z;
    }

    @Override
    public final void run() {
        AppDrawerRootView appDrawerRootView = this.rootView;
        boolean z = this.state;
        appDrawerRootView.finishHideAnimation(z);
    }
}
