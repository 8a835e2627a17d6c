package jp.co.weltalin.approach;

import jp.co.weltalin.approach.data.ApproachLogInfo;
import jp.co.weltalin.approach.data.LogInfo;

class AppLauncher$3 extends LogInfo {
    public AppLauncher launcher;
    public final String appIdentifier;

    /**
     * Log entry tagged with ap_to "2", carrying the target app identifier under ap_id.
     */
    public AppLauncher$3(AppLauncher launcher, String appIdentifier) {
        this.appIdentifier = appIdentifier;
        put(ApproachLogInfo.KEY_AP_TO, "2");
        put(ApproachLogInfo.KEY_AP_ID, appIdentifier);
    }
}
