/*
 * Event base that adds a device id and a string map of device info on top of EventBase.
 */
package com.quabevik.aqua.homepackbuzz.stats.domain.event.device;

import com.quabevik.aqua.homepackbuzz.stats.domain.event.EventBase;

import java.util.LinkedHashMap;
import java.util.Map;

public class DeviceEventBase extends EventBase implements DeviceEvent {
    private static final long serialVersionUID = 1L;

    /**
     * Starts as an empty LinkedHashMap, so entries keep insertion order. The getter returns this
     * live map, and the setter stores the caller's map itself, not a copy.
     */
    private Map<String, String> deviceInfo = new LinkedHashMap<>();
    private String deviceId;

    @Override
    public Map<String, String> getDeviceInfo() {
        return deviceInfo;
    }

    @Override
    public void setDeviceInfo(Map<String, String> deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    @Override
    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
