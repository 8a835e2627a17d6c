package com.quabevik.aqua.launcher.app.brinelor;

/**
 * Told when the user completes the intro.
 */
public interface IntroViewCallback {
    void onIntroCompleteByUserEvent();
}
