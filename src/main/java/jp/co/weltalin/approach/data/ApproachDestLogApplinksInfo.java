/*
 * A log record for an app-links destination. It fixes version "2", type "5", login "0" and dfrd
 * "0", and stores the given apl, ref and ext.
 */
package jp.co.weltalin.approach.data;

public class ApproachDestLogApplinksInfo extends ApproachLogInfo {
    /**
     * This is derived from the ordinal: APP_LINKS is the sixth constant, so the value is "5".
     * Reordering AP_TYPES changes it.
     */
    private static final String AP_TYPE = String.valueOf(ApproachLogInfo.AP_TYPES.APP_LINKS.ordinal());

    public ApproachDestLogApplinksInfo(String apl, String ref, String ext) {
        super();
        put(ApproachLogInfo.KEY_AP_VER, ApproachLogInfo.AP_VER);
        put(ApproachLogInfo.KEY_AP_TYPE, AP_TYPE);
        put(ApproachLogInfo.KEY_AP_LOGIN, String.valueOf(ApproachLogInfo.AP_LOGIN.DISABLE.ordinal()));
        put(ApproachLogInfo.KEY_AP_DFRD, "0");
        // A null or empty ref, apl or ext is stored here but dropped by normalize.
        put(ApproachLogInfo.KEY_AP_REF, ref);
        put(ApproachLogInfo.KEY_AP_APL, apl);
        put(ApproachLogInfo.KEY_AP_EXT, ext);
    }
}
