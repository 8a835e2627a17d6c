/*
 * A map of six deeplink-id and timestamp entries, keyed by the ap_dlid, ap_ts, ap_dlidi, ap_tsi,
 * ap_dlido and ap_tso names from ApproachLogInfo.
 */
package jp.co.weltalin.approach;

import java.util.HashMap;

import jp.co.weltalin.approach.data.ApproachLogInfo;

class ApproachInstallDeeplinkIdManager$1 extends HashMap<String, String> {
    public ApproachInstallDeeplinkIdManager manager;
    public final String dlid;
    public final String dlidi;
    public final String dlido;
    public final String ts;
    public final String tsi;
    public final String tso;

    /**
     * The parameters come in id-then-timestamp pairs (dlid/ts, dlidi/tsi, dlido/tso), which is not
     * the field order. This is a plain HashMap, so null values are kept as they are and no
     * normalize step applies.
     */
    public ApproachInstallDeeplinkIdManager$1(ApproachInstallDeeplinkIdManager manager, String dlid, String ts,
                                              String dlidi, String tsi, String dlido, String tso) {
        this.dlid = dlid;
        this.ts = ts;
        this.dlidi = dlidi;
        this.tsi = tsi;
        this.dlido = dlido;
        this.tso = tso;
        put(ApproachLogInfo.KEY_AP_DLID, dlid);
        put(ApproachLogInfo.KEY_AP_TS, ts);
        put(ApproachLogInfo.KEY_AP_DLIDI, dlidi);
        put(ApproachLogInfo.KEY_AP_TSI, tsi);
        put(ApproachLogInfo.KEY_AP_DLIDO, dlido);
        put(ApproachLogInfo.KEY_AP_TSO, tso);
    }
}
