package com.quabevik.aqua.launcher.app.controller;

/**
 * Runs the one-time work of a first install or of a version update.
 */
public interface LauncherUpdateController {
    void onLauncherFirstInstalled();

    void onLauncherVersionUpdated(int oldVersion, int newVersion);
}
