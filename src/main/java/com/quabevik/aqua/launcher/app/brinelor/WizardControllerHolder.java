package com.quabevik.aqua.launcher.app.brinelor;

import com.quabevik.aqua.launcher.app.fenrevio.ReferrerFetcher;

/**
 * Keeps a reference to the controller for use as the referrer fetch's ReferrerSource.
 */
public class WizardControllerHolder implements ReferrerFetcher.ReferrerSource {
    public final BrineLorWizardController controller;

    public WizardControllerHolder(BrineLorWizardController brineLorWizardController) {
        this.controller = brineLorWizardController;
    }
}
