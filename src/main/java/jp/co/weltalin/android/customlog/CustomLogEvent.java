/*
 * Holds one logging event and serialises it to JSON. populate fills the type code, hierarchy id,
 * page session id, a timestamp split into milliseconds, seconds and remainder, and whichever page,
 * link and click data are non-empty. toJson then builds the payload, copying session and time
 * values into the page data. populate must run before toJson, since toJson reads typeCode and
 * hierarchyId directly.
 */
package jp.co.weltalin.android.customlog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ログイベントに関するメタデータを保持します
 */
public class CustomLogEvent {
    public enum EventType {
        EVENT,
        CLICK,
        LINKVIEWS,
        DUMMY;

        @Override
        public String toString() {
            // These short codes are what toJson maps to the "d" field; DUMMY's code matches none
            // of them, so no "d" is written for it.
            switch (this) {
                case EVENT:
                    return "ev";
                case CLICK:
                    return "cl";
                case LINKVIEWS:
                    return "lv";
                case DUMMY:
                    return "dummy";
                default:
                    return "";
            }
        }
    }

    public CustomLogPageData pageData = new CustomLogPageData();
    public EventRecordList linkData = null;
    public CustomLogDefault clickData = null;
    public EventType eventType;
    public String typeCode = null;
    public String hierarchyId = null;
    public String pageSessionId = null;
    public String csUnixTimeMs = null;
    public String tsSeconds = null;
    public String msPart = null;
    public String logType = "custom_log";

    public JSONObject toJson()
    {
        JSONObject retval = new JSONObject();

        try {
            retval.put("p", logType);
            retval.put("cs_unixtime_ms", csUnixTimeMs);
            retval.put("data_source", "android");

            switch (typeCode) {
                case "ev":
                    retval.put("d", "event");
                    break;
                case "cl":
                    retval.put("d", "click");
                    break;
                case "lv":
                    retval.put("d", "view");
                    break;
            }

            // A hierarchy id of 0 means none, and the field is left out.
            if (!hierarchyId.equals("0")) {
                retval.put("hierarchy_id", hierarchyId);
            }

            // These puts change the page data object itself, which may be the one passed to
            // populate.
            pageData.put("_cl_psid", pageSessionId);
            pageData.put("_ts", tsSeconds);
            pageData.put("_ms", msPart);

            if (linkData != null && linkData.size() > 0) {
                retval.put("linkdata", linkData.toJsonArray());
            }

            if (pageData != null && pageData.size() > 0) {
                retval.put("pagedata", pageData.toJSONObject());
            }

            if (clickData != null && clickData.size() > 0) {
                retval.put("click", clickData.toJSONObject());
            }
        }
        catch (JSONException ex) {
            CustomLogUtils.logError(CustomLogUtils.getStackTraceString(ex));
            // Any JSON error discards the partial object and returns an empty one.
            retval = new JSONObject();
        }

        return retval;
    }

    /**
     * イベントパラメータをセット
     */
    public void populate(EventType eventType,
                         long hierarchyId,
                         String pageSessionId,
                         CustomLogPageData pData,
                         EventRecordList lData,
                         CustomLogDefault cData
    ) {
        this.eventType = eventType;
        typeCode = eventType.toString();
        this.hierarchyId = String.valueOf(hierarchyId);
        this.pageSessionId = pageSessionId;

        // 処理時刻のタイムスタンプ情報
        {
            long timestamp = System.currentTimeMillis();
            csUnixTimeMs = String.valueOf(timestamp);
            // e.g. 12345 ms gives tsSeconds "12" and msPart "345".
            tsSeconds = String.valueOf((int)(timestamp/1000L));
            msPart = String.valueOf((int)(timestamp%1000L));
        }

        // 空でないデータのみセットする
        if (pData != null && pData.size() > 0) {
            // An empty or null pData keeps the default object, so _ts and _ms are always set.
            this.pageData = pData;
        }

        pageData._put("_ts", tsSeconds);
        pageData._put("_ms", msPart);

        if (lData != null && lData.size() > 0) {
            linkData = lData;
        }

        if (cData != null && cData.size() > 0) {
            clickData = cData;
        }
    }
}
