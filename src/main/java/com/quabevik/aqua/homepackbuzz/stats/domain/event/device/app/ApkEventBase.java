/*
 * Adds an APK's package name and version name to the device event fields inherited from
 * DeviceEventBase. The no-argument constructor leaves both null, to be set later through the
 * setters. The two-argument constructor fills both at once. Neither constructor checks its values.
 */
package com.quabevik.aqua.homepackbuzz.stats.domain.event.device.app;

import com.quabevik.aqua.homepackbuzz.stats.domain.event.device.DeviceEventBase;

/** A device event about an APK: its package and version name. */
public class ApkEventBase extends DeviceEventBase {
    private static final long serialVersionUID = 1L;
    private String apkPackageName;
    private String apkVersionName;

    public ApkEventBase() {
    }

    public ApkEventBase(String apkPackageName, String apkVersionName) {
        this.apkPackageName = apkPackageName;
        this.apkVersionName = apkVersionName;
    }

    public String getApkPackageName() {
        return apkPackageName;
    }

    public void setApkPackageName(String apkPackageName) {
        this.apkPackageName = apkPackageName;
    }

    public String getApkVersionName() {
        return apkVersionName;
    }

    public void setApkVersionName(String apkVersionName) {
        this.apkVersionName = apkVersionName;
    }
}
