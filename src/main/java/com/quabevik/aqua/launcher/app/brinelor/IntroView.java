package com.quabevik.aqua.launcher.app.brinelor;

import android.view.View;

/**
 * The intro shown before the setup wizard. The user completes it (when allowed) through the
 * callback.
 */
public interface IntroView {
    boolean isAllowUserEventForComplete();

    void setIntroViewCallback(IntroViewCallback introViewCallback);

    View getView();
}
