package jp.co.weltalin.android.ysmarttool.lib.memory.opt;

import android.content.pm.ApplicationInfo;

/**
 * The flags of an installed application that keep it out of optimization.
 */
class ApplicationInfoWrapper {
    private final ApplicationInfo mInfo;

    ApplicationInfoWrapper(ApplicationInfo info) {
        mInfo = info;
    }

    boolean hasSystemFlag() {
        return (mInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    boolean hasPersistentFlag() {
        return (mInfo.flags & ApplicationInfo.FLAG_PERSISTENT) != 0;
    }
}
