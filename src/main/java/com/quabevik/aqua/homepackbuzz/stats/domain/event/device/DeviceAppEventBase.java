package com.quabevik.aqua.homepackbuzz.stats.domain.event.device;

import com.quabevik.aqua.homepackbuzz.stats.domain.event.AppEvent;

/**
 * Device event that also names an app.
 */
public abstract class DeviceAppEventBase extends DeviceEventBase implements AppEvent {
    private static final long serialVersionUID = 1L;

    private String packageName;

    public DeviceAppEventBase() {
    }

    public DeviceAppEventBase(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        // Prints only the package name. Device id and device info are left out, unlike the
        // fenrevio variants.
        return String.format("%s(app=%s)",
                getClass().getSimpleName(), packageName);
    }
}
