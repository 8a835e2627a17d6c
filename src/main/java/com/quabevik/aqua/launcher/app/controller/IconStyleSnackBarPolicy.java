package com.quabevik.aqua.launcher.app.controller;

/**
 * After which actions (apps added in the setup wizard, an unmatched app added, a drag and drop, apps
 * added from the home menu) the snack bar offering to change icons is shown.
 */
public interface IconStyleSnackBarPolicy {
    boolean allowAddUserAppsOnBrineLor();

    boolean allowUnmatchedAppAdded();

    boolean allowDragNDrop();

    boolean allowAddAppsByHomeMenu();
}
