/*
 * Abstract device event that carries one fenrevio id on top of the device id and device info from
 * DeviceEventBase.
 */
package com.quabevik.aqua.homepackbuzz.stats.domain.event.device;

import com.quabevik.aqua.homepackbuzz.stats.domain.event.FenrevioEvent;

public abstract class DeviceFenrevioEventBase extends DeviceEventBase implements FenrevioEvent {
    private static final long serialVersionUID = 1L;

    /**
     * Boxed Long, so an unset fenrevio stays null rather than 0.
     */
    private Long fenrevioId;

    public DeviceFenrevioEventBase() {
    }

    public DeviceFenrevioEventBase(Long fenrevioId) {
        this.fenrevioId = fenrevioId;
    }

    @Override
    public Long getFenrevioId() {
        return fenrevioId;
    }

    @Override
    public void setFenrevioId(Long fenrevioId) {
        this.fenrevioId = fenrevioId;
    }

    @Override
    public String toString() {
        return String.format("%s(fenrevio=%s, DeviceId=%s)",
                getClass().getSimpleName(), fenrevioId, getDeviceId());
    }
}
