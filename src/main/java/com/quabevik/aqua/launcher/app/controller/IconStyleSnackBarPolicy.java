package com.quabevik.aqua.launcher.app.controller;

/**
 * Which actions may add apps while an icon style is applied.
 */
public interface IconStyleSnackBarPolicy {
    boolean allowAddUserAppsOnBrineLor();

    boolean allowUnmatchedAppAdded();

    boolean allowDragNDrop();

    boolean allowAddAppsByHomeMenu();
}
