/*
 * Plain mutable holder for a shortcut's intent string, update date string and raw byte payload;
 * every field is null until set, and setData keeps the caller's array reference rather than
 * copying it.
 */
package com.quabevik.aqua.launcher.model;

public class InstallShortcutData {
    private String intentString;
    private String dateUpdated;
    private byte[] data;

    public byte[] getData() {
        return data;
    }

    public String getDateUpdated() {
        return dateUpdated;
    }

    public String getIntentString() {
        return intentString;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public void setDateUpdated(String dateUpdated) {
        this.dateUpdated = dateUpdated;
    }

    public void setIntentString(String intentString) {
        this.intentString = intentString;
    }
}
