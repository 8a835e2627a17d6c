/*
 * A log record that sets its ap_to entry to "1" when built from a launcher and a deeplink map.
 */
package jp.co.weltalin.approach;

import jp.co.weltalin.approach.data.ApproachLogInfo;
import jp.co.weltalin.approach.data.DeeplinkMapData;

class AppLauncher$1 extends ApproachLogInfo {
    public AppLauncher launcher;
    public DeeplinkMapData map;

    public AppLauncher$1(AppLauncher launcher, DeeplinkMapData map) {
        put(ApproachLogInfo.KEY_AP_TO, "1");
        throw null;
    }
}
