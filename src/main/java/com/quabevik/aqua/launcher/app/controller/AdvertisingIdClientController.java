package com.quabevik.aqua.launcher.app.controller;

/**
 * Gives the device's advertising id and its limit-ad-tracking flag.
 */
public interface AdvertisingIdClientController {
    /** Starts loading the id in the background. */
    void prepareLoading();

    /** The loaded id; blocks a background caller until it is there (or a time limit passes). */
    AdClientInfo getInfo();

    interface Info {
        String getId();

        boolean isLimitAdTrackingEnabled();
    }

    interface AdClientInfo extends Info {
    }
}
