// Stand-in for a Google Tag Manager container (play-services-tagmanager is not served). It holds
// no values, so every getter gives the type's default, as the real one does for a missing key.
package com.google.android.gms.tagmanager;

public class Container {
    private final String containerId;

    Container(String containerId) {
        this.containerId = containerId;
    }

    public String getContainerId() {
        return containerId;
    }

    public String getString(String key) {
        return "";
    }

    public boolean getBoolean(String key) {
        return false;
    }

    public long getLong(String key) {
        return 0L;
    }

    public double getDouble(String key) {
        return 0.0;
    }
}
