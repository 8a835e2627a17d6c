package com.quabevik.aqua.homepackbuzz.stats.domain.event.device;

import com.quabevik.aqua.homepackbuzz.stats.domain.event.Event;

import java.util.Map;

/** An event sent from a device, with the device's id and details (ad id and the like). */
public interface DeviceEvent extends Event {
    Map<String, String> getDeviceInfo();

    void setDeviceInfo(Map<String, String> deviceInfo);

    String getDeviceId();

    void setDeviceId(String deviceId);
}
