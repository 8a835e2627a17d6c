package com.quabevik.aqua.launcher.app.controller;

/**
 * Loads the device's advertising id in the background and hands it out.
 */
public interface AdvertisingIdClientController {
    void prepareLoading();

    /** Blocks until the id is loaded or a time limit passes; null when it is not known. */
    AdClientInfo getInfo();

    interface AdClientInfo {
        String getId();

        boolean isLimitAdTrackingEnabled();
    }
}
