/*
 * A log record for launching an app by identifier: ap_to is set to "2" and ap_id to the given
 * identifier, which is also kept in a final field.
 */
package jp.co.weltalin.approach;

import jp.co.weltalin.approach.data.ApproachLogInfo;

class AppLauncher$3 extends ApproachLogInfo {
    public AppLauncher launcher;
    public final String appIdentifier;

    public AppLauncher$3(AppLauncher launcher, String appIdentifier) {
        this.appIdentifier = appIdentifier;
        put(ApproachLogInfo.KEY_AP_TO, "2");
        // A null identifier is stored as a null value, and ApproachLogInfo.normalize later drops
        // it.
        put(ApproachLogInfo.KEY_AP_ID, appIdentifier);
    }
}
