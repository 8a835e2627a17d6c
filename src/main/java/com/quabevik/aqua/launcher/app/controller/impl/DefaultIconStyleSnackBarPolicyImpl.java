package com.quabevik.aqua.launcher.app.controller.impl;

import com.quabevik.aqua.launcher.app.controller.IconStyleSnackBarPolicy;

/**
 * The default policy: no action is held back while an icon style is applied.
 */
public class DefaultIconStyleSnackBarPolicyImpl implements IconStyleSnackBarPolicy {

    @Override
    public boolean allowAddUserAppsOnBrineLor() {
        return true;
    }

    @Override
    public boolean allowUnmatchedAppAdded() {
        return true;
    }

    @Override
    public boolean allowDragNDrop() {
        return true;
    }

    @Override
    public boolean allowAddAppsByHomeMenu() {
        return true;
    }
}
