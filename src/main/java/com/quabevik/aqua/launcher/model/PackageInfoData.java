/*
 * A plain mutable holder with no checks of its own: until the setters run, getPackageName returns
 * null and getVersionCode returns 0.
 */
package com.quabevik.aqua.launcher.model;

/**
 * A package name with its version code (stored by PackageInfoDataMapper).
 */
public class PackageInfoData {
    private String packageName;
    private int versionCode;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }
}
