package com.quabevik.aqua.launcher.app.controller;

/**
 * Which actions are allowed while an icon style is applied.
 */
public interface IconStyleSnackBarPolicy {
    boolean allowAddUserAppsOnBrineLor();

    boolean allowUnmatchedAppAdded();

    boolean allowDragNDrop();

    boolean allowAddAppsByHomeMenu();
}
