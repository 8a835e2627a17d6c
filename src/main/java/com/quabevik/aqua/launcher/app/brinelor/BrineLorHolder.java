/*
 * Wraps one BrineLorController as an OtherLauncherListener; the controller is fixed at
 * construction.
 */
package com.quabevik.aqua.launcher.app.brinelor;

import com.quabevik.aqua.launcher.app.otherlauncher.OtherLauncherListener;

public class BrineLorHolder implements OtherLauncherListener {

    public final BrineLorController controller;

    public BrineLorHolder(BrineLorController controller) {
        this.controller = controller;
    }
}
