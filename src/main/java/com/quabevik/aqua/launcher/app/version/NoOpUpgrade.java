/*
 * Placeholder step registered for version code 1060200; its apply does nothing, so passing that
 * version changes no data.
 */
package com.quabevik.aqua.launcher.app.version;

import android.content.Context;

public class NoOpUpgrade implements VersionUpgrade {

    public NoOpUpgrade(Context context) {
    }

    @Override
    public int getVersion() {
        return 1060200;
    }

    @Override
    public void apply(int prevVersion) {
    }
}
