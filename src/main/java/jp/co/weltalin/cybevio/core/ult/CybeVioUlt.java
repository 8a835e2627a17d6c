/*
 * Builds tracking parameter maps: fixed service, version and encoding entries, plus a page type
 * and a login status. Each call returns a new mutable HashMap.
 */
package jp.co.weltalin.cybevio.core.ult;

import java.util.HashMap;

/**
 * ULT パラメータ生成クラス
 */
public class CybeVioUlt {
    public static HashMap<String, String> buildBaseParams(String pagetype, boolean login) {
        // The double-brace initializer makes an anonymous HashMap subclass with the three fixed
        // entries already in it before the call-specific keys are added.
        HashMap<String, String> params = new HashMap<String, String>() {{
            put("service", "cybevio_sdk");
            put("sdk_ver", "6.7.4");
            put("enc", "utf-8");
        }};

        params.put("pagetype", pagetype);

        // The status is the string "login" when true and "logout" when false, and it is always
        // present.
        if (login) {
            params.put("status", "login");
        } else {
            params.put("status", "logout");
        }
        return params;
    }

    /**
     * Adds both ids on top of the base map; HashMap accepts null for either value.
     */
    public static HashMap<String, String> buildParams(String pagetype, boolean login, String idAct, String idDone) {
        HashMap<String, String> params = buildBaseParams(pagetype, login);
        params.put("id_act", idAct);
        params.put("id_done", idDone);
        return params;
    }
}
