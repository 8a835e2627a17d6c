/*
 * Contract for one migration step: the version code it belongs to and the action applied for it.
 */
package com.quabevik.aqua.launcher.app.version;

public interface VersionUpgrade {
    public int getVersion();
    public void apply(int prevVersion);
}
