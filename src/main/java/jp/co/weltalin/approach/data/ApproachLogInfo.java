/*
 * A string map of log parameters keyed by the ap_ constants, with enums whose ordinals supply the
 * numeric type and login values. normalize builds the map to send: it keeps entries whose key is
 * non-null and at most eight characters long and whose value is non-empty, and substitutes "0" for
 * a missing ap_dfrd or ap_login value.
 */
package jp.co.weltalin.approach.data;

import java.util.HashMap;
import java.util.Map;

public class ApproachLogInfo extends HashMap<String, String> {

    public static final String KEY_AP_CODE = "ap_code";
    public static final String KEY_AP_TYPE = "ap_type";
    public static final String KEY_AP_VER = "ap_ver";
    public static final String KEY_AP_DFRD = "ap_dfrd";
    public static final String KEY_AP_TO = "ap_to";
    public static final String KEY_AP_LOGIN = "ap_login";
    public static final String KEY_AP_REF = "ap_ref";
    public static final String KEY_AP_ID = "ap_id";
    public static final String KEY_AP_EVENT = "ap_event";
    public static final String KEY_AP_OPT = "ap_opt";
    public static final String KEY_AP_PRICE = "ap_price";
    public static final String KEY_AP_HDLID = "ap_hdlid";
    public static final String KEY_AP_HDIR = "ap_hdir";
    public static final String KEY_AP_APL = "ap_apl";
    public static final String KEY_AP_DLID = "ap_dlid";
    public static final String KEY_AP_DLIDI = "ap_dlidi";
    public static final String KEY_AP_DLIDO = "ap_dlido";
    public static final String KEY_AP_TS = "ap_ts";
    public static final String KEY_AP_TSI = "ap_tsi";
    public static final String KEY_AP_TSO = "ap_tso";
    public static final String KEY_AP_EXT = "ap_ext";
    public static final String KEY_AP_MAP = "ap_map";
    /**
     * Every key constant above fits; the longest, such as "ap_dlido" and "ap_price", are exactly 8
     * characters. A longer key such as "ap_longkey" is dropped by normalize.
     */
    public static final int KEY_MAX_LENGTH = 8;


    public static final String AP_VER = "2";

    /**
     * The ordinal is written as the value: DISABLE gives "0" and ENABLE gives "1".
     */
    public enum AP_LOGIN {
        DISABLE,
        ENABLE
    }

    /**
     * The ordinals run from SRC = 0 to APP_LINKS = 5 and are written as the ap_type value.
     */
    public enum AP_TYPES {
        SRC,
        DEST,
        CUSTOM,
        SRC_HIST,
        DEST_HIST,
        APP_LINKS
    }

    /**
     * This returns a new map and leaves this one unchanged.
     */
    public HashMap<String, String> normalize() {
        HashMap<String, String> normalized = new HashMap<>();
        for (Map.Entry<String, String> param : entrySet()) {
            String key = param.getKey();
            String value = param.getValue();
            if (key != null && key.length() <= KEY_MAX_LENGTH) {
                // For example, {ap_dfrd: "", ap_ref: null, ap_longkey: "x", ap_id: "a"} becomes
                // {ap_dfrd: "0", ap_id: "a"}.
                if (value != null && value.length() != 0) {
                    normalized.put(key, value);
                } else if (key.equals(KEY_AP_DFRD) || key.equals(KEY_AP_LOGIN)) {
                    normalized.put(key, "0");
                }
            }
        }
        return normalized;
    }
}
