/*
 * Collects page-view event maps in a list, turns each into a JSON string with fixed SDK, OS and
 * extension fields added, and passes it to YasCore.sender under the appId and the
 * "yas_useractionpool" name. logPageView queues an event and lets flushIfDue decide, by age or
 * queue size, whether flushPendingLogs runs. logPageViewAndFlush queues an event and sends at once
 * through sendPendingLogs. Both send paths clear the whole queue and reset lastFlushTime after
 * their loop, so pendingEvents and lastFlushTime are the state every method shares.
 */
package analytics.yas;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.weltalin.android.yas.core.YasCore;

import kotlinx.coroutines.c0_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queues event maps and hands each one to YasCore.sender as a JSON string.
 */
public class ActionLogger {
    public Context context;
    public YasCore yasCore;
    public String appId;
    /**
     * Events in arrival order. The entries are the callers' own maps, and they leave the list only
     * through the clear at the end of a send loop.
     */
    public List<Map<String, Object>> pendingEvents = new ArrayList<>();

    /**
     * Set to the construction time, so the 5-second rule in flushIfDue first applies 5 s after
     * construction.
     */
    public long lastFlushTime = 0;

    public ActionLogger(final Context context, final String appId) {
        this.yasCore = YasCore.getInstance();
        this.context = context;
        this.appId = appId;
        lastFlushTime = System.currentTimeMillis();
    }

    public final void logDebug(final String actionId, final Map<String, Object> entry) {
        // Only debug levels 10 ("logcheck") and 20 ("debug"), set by YasTracker.init, reach this
        // log. The default 0 skips it.
        if (YasTracker.debugLevel >= 10) {
            String contentId = "[" + actionId + "] content_id = " + entry.get("content_id");
            Log.d("UserActionLogger", contentId);
        }
    }

    /**
     * Returns the active network's type name, such as "WIFI" or "MOBILE". It returns "NA" when
     * there is no context or package manager, ACCESS_NETWORK_STATE is not granted, no network is
     * connected, or the name is empty.
     */
    public final String getConnectionType() {
        if (context == null) {
            return "NA";
        }
        PackageManager pm = context.getPackageManager();
        if (pm == null ||
                pm.checkPermission(Manifest.permission.ACCESS_NETWORK_STATE, context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
            return "NA";
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return "NA";
        }
        final NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NA";
        }
        if(info.getTypeName().equals("")){
            return "NA";
        }
        return info.getTypeName();
    }

    /**
     * Same steps as flushPendingLogs. The two differ only in the YasCore.sender method called.
     */
    public void sendPendingLogs() {
        if (pendingEvents.isEmpty()){
            return;
        }
        try {
            for (int i = 0; i < pendingEvents.size(); i++) {
                JSONObject jsonObj = new JSONObject();
                final Map<String, Object> entry = pendingEvents.get(i);
                Iterator it = entry.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, Object> pair = (Map.Entry) it.next();
                    // An "entities" value that is a List becomes a JSONArray. Any other value gets
                    // a debug message and then falls through to the plain put below.
                    if (pair.getKey().equals("entities")) {
                        if (pair.getValue() instanceof List) {
                            JSONArray jsonArray = new JSONArray((List) pair.getValue());
                            jsonObj.put("entities", jsonArray);
                            continue;
                        }
                        LogUtil.logDebug("entitiesがList型オブジェクトではありません。");
                    }
                    jsonObj.put(pair.getKey(), pair.getValue());
                }
                // Fixed fields are written after the event's own keys, so an event key such as
                // "os" or "sdk" is overwritten.
                jsonObj.put("sdk", LogUtil.clientId);
                jsonObj.put("sdk_ver", LogUtil.VERSION_NAME);
                jsonObj.put("os", "android");
                jsonObj.put("osver", LogUtil.osVersion);
                jsonObj.put("extension", "YASUserActionLogger-Android");
                jsonObj.put("extension_ver", "2.11.0");

                String jsonString = jsonObj.toString();
                try {
                    YasCore.sender.logError(appId, "yas_useractionpool", (String) entry.get("action_id"), jsonString);
                } catch (Throwable e) {
                    c0_2.logError("ログの即時送信に失敗しました。");
                    c0_2.logStackTrace(e);
                }
                // Logs the full queue size, not a running count. With 3 entries queued it logs 3
                // three times.
                LogUtil.logDebug("YASCoreにログを登録しました。登録ログ数 " + pendingEvents.size());
            }
            // A JSONException from any entry jumps past this clear and the timestamp reset. All
            // entries then stay queued, including those already passed to the sender.
            pendingEvents.clear();
            lastFlushTime = System.currentTimeMillis();

        } catch (JSONException exception) {
            LogUtil.logException(exception);
        }
    }

    public synchronized void flushPendingLogs() {
        if (pendingEvents.isEmpty()){
            return;
        }
        try {
            for (int i = 0; i < pendingEvents.size(); i++) {
                JSONObject jsonObj = new JSONObject();
                final Map<String, Object> entry = pendingEvents.get(i);
                Iterator it = entry.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, Object> pair = (Map.Entry) it.next();
                    if (pair.getKey().equals("entities")) {
                        if (pair.getValue() instanceof List) {
                            JSONArray jsonArray = new JSONArray((List) pair.getValue());
                            jsonObj.put("entities", jsonArray);
                            continue;
                        }
                        LogUtil.logDebug("entitiesがList型オブジェクトではありません。");
                    }
                    jsonObj.put(pair.getKey(), pair.getValue());
                }
                jsonObj.put("sdk", LogUtil.clientId);
                jsonObj.put("sdk_ver", LogUtil.VERSION_NAME);
                jsonObj.put("os", "android");
                jsonObj.put("osver", LogUtil.osVersion);
                jsonObj.put("extension", "YASUserActionLogger-Android");
                jsonObj.put("extension_ver", "2.11.0");

                String jsonString = jsonObj.toString();
                try {
                    YasCore.sender.logEvent(appId, "yas_useractionpool", (String) entry.get("action_id"), jsonString);
                } catch (Throwable e) {
                    c0_2.logError("ログの送信に失敗しました。");
                    c0_2.logStackTrace(e);
                }
                LogUtil.logDebug("YASCoreにログを登録しました。登録ログ数 " + pendingEvents.size());
            }
            pendingEvents.clear();
            lastFlushTime = System.currentTimeMillis();

        } catch (JSONException exception) {
            LogUtil.logException(exception);
        }
    }

    public void flushIfDue() {
        // Flushes when at least 5000 ms have passed since the last send loop or 30 events are
        // queued. With 29 queued and 3 s elapsed nothing happens, and the 30th event triggers a
        // flush. YasTracker's 100 ms flushTask also calls this, so the time rule applies even when
        // no new events arrive.
        if (System.currentTimeMillis() - lastFlushTime >= 5000L || pendingEvents.size() >= 30) {
            flushPendingLogs();
        }
    }

    public synchronized void logPageView(final Map<String, Object> entry) {
        // Writes into the caller's map, which is the same object that gets queued. Existing
        // "action_id" or "connection_type" keys are replaced.
        entry.put("action_id", "pageview");
        entry.put("connection_type", getConnectionType());
        pendingEvents.add(entry);
        flushIfDue();
        logDebug("pageview", entry);
    }

    public synchronized void logPageViewAndFlush(final Map<String, Object> entry) {
        entry.put("action_id", "pageview");
        entry.put("connection_type", getConnectionType());
        pendingEvents.add(entry);
        // Sends every queued entry, not only this one, so events left by logPageView go out now as
        // well.
        sendPendingLogs();
        logDebug("pageview", entry);
    }
}
