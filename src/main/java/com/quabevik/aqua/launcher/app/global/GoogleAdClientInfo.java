/*
 * Both values are final, set once in the constructor and returned exactly as given, including a
 * null id if the caller passes one.
 */
package com.quabevik.aqua.launcher.app.global;

import com.quabevik.aqua.launcher.app.controller.AdvertisingIdClientController;

/**
 * The advertising id and limit-ad-tracking flag read from Play services.
 */
public class GoogleAdClientInfo implements AdvertisingIdClientController.AdClientInfo {
    private final String id;
    /**
     * True when the user has asked that the id not be used for ad tracking.
     */
    private final boolean limitAdTrackingEnabled;

    public GoogleAdClientInfo(String id, boolean limitAdTrackingEnabled) {
        this.id = id;
        this.limitAdTrackingEnabled = limitAdTrackingEnabled;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public boolean isLimitAdTrackingEnabled() {
        return limitAdTrackingEnabled;
    }
}
