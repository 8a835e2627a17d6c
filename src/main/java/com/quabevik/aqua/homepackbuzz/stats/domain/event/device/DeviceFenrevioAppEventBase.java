/*
 * Abstract device event that carries a fenrevio id and a package name on top of the device id and
 * device info from DeviceEventBase.
 */
package com.quabevik.aqua.homepackbuzz.stats.domain.event.device;

import com.quabevik.aqua.homepackbuzz.stats.domain.event.FenrevioAppEvent;

public abstract class DeviceFenrevioAppEventBase extends DeviceEventBase implements FenrevioAppEvent {
    private static final long serialVersionUID = 1L;

    /**
     * Boxed Long, so a missing fenrevio is null rather than 0 and toString prints "null".
     */
    private Long fenrevioId;
    private String packageName;

    /**
     * Leaves fenrevioId and packageName null until the setters fill them.
     */
    public DeviceFenrevioAppEventBase() {
    }

    /**
     * Either argument may be null; the constructor stores both as given.
     */
    public DeviceFenrevioAppEventBase(Long fenrevioId, String packageName) {
        this.fenrevioId = fenrevioId;
        this.packageName = packageName;
    }

    @Override
    public Long getFenrevioId() {
        return fenrevioId;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public void setFenrevioId(Long fenrevioId) {
        this.fenrevioId = fenrevioId;
    }

    @Override
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        return String.format("%s(fenrevio=%s, app=%s, DeviceId=%s)",
                getClass().getSimpleName(), fenrevioId, packageName, getDeviceId());
    }
}
