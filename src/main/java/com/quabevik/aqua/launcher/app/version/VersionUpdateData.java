package com.quabevik.aqua.launcher.app.version;

/**
 * One step of LauncherVersionUpdateHelper: the version code it belongs to and the data change it
 * makes when the app is updated past that version.
 */
public interface VersionUpdateData {
    int getVersion();

    void update();
}
