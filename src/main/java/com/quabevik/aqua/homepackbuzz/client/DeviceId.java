package com.quabevik.aqua.homepackbuzz.client;

/**
 * The id the theme service gave this device (sent back in X-BUZZ-DEVICE-ID); the value may be null
 * before the service has given one.
 */
public interface DeviceId {
    String getValue();

    boolean isNull();
}
