package com.quabevik.aqua.launcher.app.brinelor;

import com.quabevik.aqua.launcher.app.fenrevio.FenrevioPreloader;

/**
 * Keeps a reference to the controller for use as a FenrevioPreloader.Listener.
 */
public class WizardControllerHolder implements FenrevioPreloader.Listener {
    public final BrineLorController2 controller;

    public WizardControllerHolder(BrineLorController2 brineLorController2) {
        this.controller = brineLorController2;
    }
}
