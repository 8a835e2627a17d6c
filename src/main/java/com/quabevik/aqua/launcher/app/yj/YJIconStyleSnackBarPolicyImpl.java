/*
 * Icon style policy that allows everything: each of its four checks returns true, permitting user
 * apps on BrineLor, unmatched apps, drag and drop, and adding apps from the home menu.
 */
package com.quabevik.aqua.launcher.app.yj;

import com.quabevik.aqua.launcher.app.controller.IconStyleSnackBarPolicy;

public class YJIconStyleSnackBarPolicyImpl implements IconStyleSnackBarPolicy {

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
