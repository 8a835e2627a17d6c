package com.quabevik.aqua.launcher.app.controller.impl;

import com.quabevik.aqua.launcher.app.controller.IconStyleSnackBarPolicy;

/**
 * The default policy: no action offers the icon-style snack bar. The YJ build offers it after all
 * of them.
 */
public class DefaultIconStyleSnackBarPolicyImpl implements IconStyleSnackBarPolicy {

    @Override
    public boolean allowAddUserAppsOnBrineLor() {
        return false;
    }

    @Override
    public boolean allowUnmatchedAppAdded() {
        return false;
    }

    @Override
    public boolean allowDragNDrop() {
        return false;
    }

    @Override
    public boolean allowAddAppsByHomeMenu() {
        return false;
    }
}
