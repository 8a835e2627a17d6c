package com.quabevik.aqua.launcher.app.controller;

/**
 * Runs once on the first install and once per version change of the launcher.
 */
public interface LauncherUpdateController {
    void onLauncherFirstInstalled();

    void onLauncherVersionUpdated(int oldVersion, int newVersion);
}
