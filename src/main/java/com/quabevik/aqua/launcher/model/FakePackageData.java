package com.quabevik.aqua.launcher.model;

/**
 * A package a theme refers to that may not be installed: its name, label, system-app flag and
 * version (a row of SQLiteFakePackageDataDao).
 */
public class FakePackageData {
    private String packageName;
    private String label;
    private boolean systemApp;
    private String version;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isSystemApp() {
        return systemApp;
    }

    public void setSystemApp(boolean systemApp) {
        this.systemApp = systemApp;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
