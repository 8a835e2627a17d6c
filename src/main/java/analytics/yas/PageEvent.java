/*
 * Builds a page-view event by stamping the caller's map with a hierarchy id, a timestamp, and this
 * object's session and app fields. It then hands the map to ActionLogger.logPageViewAndFlush,
 * which sends it at once. Events marked isMeta are throttled through lastSendTime.
 */
package analytics.yas;

import java.util.Map;

/*
 * 画面表示イベント
 */
public class PageEvent {
    public ActionLogger actionLogger;
    public String applicationSession = "";
    public String viewSession = "";
    public String service = null;
    public String optType = null;
    public String pslId = null;
    public String appType = "app";
    public String aid = "";
    public String appVersion = "";
    /**
     * Starts at 1, so the first meta event always passes the 5-second check, because the current
     * time minus 1 is far above 5000.
     */
    public long lastSendTime = 1;


    public void send(final Map<String, Object> map, final String hierarchyId, final boolean isMeta) {
        if (map == null) {
            return;
        }
        synchronized (this) {
            if (isMeta) {
                long sendTime = System.currentTimeMillis();
                // Uses the absolute difference, so a clock moved back by 5 s or more also lets an
                // event through. If the last meta event was at 10000 ms, one at 13000 ms is
                // dropped and one at 15000 ms is sent. Non-meta events never read or update
                // lastSendTime.
                if (5000L <= Math.abs(sendTime - lastSendTime)) {
                    lastSendTime = sendTime;
                } else {
                    return;
                }
            }

            map.put("hierarchy_id", hierarchyId);
            map.put("ts", System.currentTimeMillis());
            // Session fields are written after the caller's keys and overwrite any keys with the
            // same names.
            addSessionParams(map);
            if(!map.containsKey("nopv")){
                map.put("nopv", false);
            }
            actionLogger.logPageViewAndFlush(map);
        }
    }

    public PageEvent(
            ActionLogger actionLogger,
            String applicationSession,
            String service,
            String optType,
            String pslId,
            String appType,
            String aid,
            String appVersion) {

        this.actionLogger = actionLogger;
        this.applicationSession = applicationSession;
        this.viewSession = LogUtil.generateId();
        this.service = service;
        this.optType = optType;
        this.pslId = pslId;
        this.appType = appType;
        this.aid = aid;
        this.appVersion = appVersion;
    }

    public final void addSessionParams(final Map<String, Object> map) {
        map.put("application_session", applicationSession);
        map.put("view_session", viewSession);
        map.put("service", service);
        map.put("opttype",optType);
        map.put("pslid", pslId);
        map.put("apptype", appType);
        map.put("aid", aid);
        map.put("appv", appVersion);
    }
}
