package com.quabevik.aqua.launcher.app.floatinglauncher;

import android.content.Intent;

/**
 * What the floating launcher keeps across its views in this process: the intent to start once the
 * close animation has run (FloatingFullView starts it when it closes with the animation).
 */
public class FloatingLauncherState {
    public Intent closeAnimationIntent;
}
