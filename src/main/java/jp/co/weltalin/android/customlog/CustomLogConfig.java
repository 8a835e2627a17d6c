/*
 * Holds the logging SDK's settings as a process-wide singleton and routes each event either to a
 * buffer or straight to the sender. start must run first: it sets the application context and the
 * sender, applies the Properties through loadConfig, turns enabled on, and builds the event buffer
 * on a background thread, so queue stays null until that thread assigns it. logEvent adds device
 * parameters through addCommonParams and then sends the event at once, buffers it, or hands a
 * one-event batch to the sender when no buffer is active. sendLogs later drains the buffer through
 * sendPending, guarded by the shared sending flag of CommonDataStore.
 */
package jp.co.weltalin.android.customlog;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages runtime configuration and orchestrates log event processing pipeline.
 */
public class CustomLogConfig {

    /**
     * Created lazily by getInstance; start and the other members read and write this one object.
     */
    public static CustomLogConfig instance;

    /* 有効無効 */
    public volatile boolean enabled = false;

    public CommonDataStore sender = null;
    public LogNotifier notifier = null;

    /* 各種オプションの初期値 */
    public String appHierarchyId = "";
    public String customUserAgent = "";
    /**
     * loadConfig accepts only values from 0 to 40; any other value keeps 20.
     */
    public long flushIntervalSeconds = 20L;
    /**
     * Row limit passed to both the SQLite buffer and the in-memory buffer when they are built.
     */
    public Integer maxDatabaseBufferRows = 256;
    /**
     * Byte limit handed to prepareToFlush, which caps the size of one batch built by sendPending.
     */
    public Integer maxPayloadBytes = 10240;
    /**
     * Only 1, 9 or -1 after loadConfig; any other requested level becomes -1.
     */
    public Integer compression = -1;
    public boolean secureTransport = true;
    public String logDestination = "production";
    public boolean consoleLog = false;
    public boolean logReport = false;

    /**
     * Set on the background start thread from the stored install time, so it reads 0 until that
     * thread gets there.
     */
    public long sessionStartTime = 0L;
    /**
     * Seconds since the epoch of the last hand-off to the sender; volatile because both the send
     * thread and callers write it.
     */
    public volatile long lastSendTime = 0L;
    public Context context = null;

    /**
     * Null until the start thread builds it, and null again if neither buffer becomes active.
     */
    public EventBuffer queue = null;

    public boolean paused = false;

    public boolean firstLaunchRecorded = false;

    /**
     * Reads each known key in a fixed order. A value that fails to parse as a number throws and is
     * reported, and every key after it stays unread with its current value.
     */
    public final void loadConfig(Properties config) {
        if (config == null)
            return;

        try {
            Object value;

            value = config.get("CONFIG_KEY_MAX_DATABASE_BUFFER_ROWS");
            if (value != null)
                maxDatabaseBufferRows = Integer.valueOf(value.toString());
            maxDatabaseBufferRows.intValue();

            value = config.get("CONFIG_KEY_FLUSH_INTERVAL_SECONDS");
            if (value != null) {
                long v = Long.valueOf(value.toString());
                // For example, "60" is ignored and the interval stays 20, while "0" is kept.
                if (0L <= v && v <= 40L)
                    flushIntervalSeconds = v;
            }

            value = config.get("CONFIG_KEY_CONSOLE_LOG");
            // Only the exact string "1" turns console logging on; nothing here turns it off.
            if (value != null && value.toString().equals("1"))
                consoleLog = true;

            value = config.get("CONFIG_KEY_APP_HIERARCHYID");
            if (value != null)
                appHierarchyId = value.toString();

            value = config.get("CONFIG_KEY_CUSTOMUSERAGENT");
            if (value != null)
                customUserAgent = value.toString();

            value = config.get("CONFIG_KEY_COMPRESSION");
            Integer level;
            if (value != null) {
                Integer requested = Integer.valueOf(value.toString());
                // A requested "5" and an absent key both end as -1.
                if (requested.intValue() == 9) {
                    level = 9;
                } else if (requested.intValue() == 1) {
                    level = 1;
                } else {
                    level = -1;
                }
            } else {
                level = -1;
            }
            compression = level;

            value = config.get("CONFIG_KEY_LOG_DESTINATION_PRODUCTION");
            if (value != null)
                logDestination = value.toString();
            // The host is always computed from the stored destination, so it is set even when the
            // key is absent.
            String destination = logDestination;
            // An empty value or "production" selects the production host, "test" selects the test
            // host, and any other value is used verbatim as the host name.
            if (CustomLogUtils.isNotEmpty(destination) && !destination.equals("production")) {
                if (destination.equals("test")) {
                    destination = "test-clb.yahooapis.jp";
                }
            } else {
                destination = "clb.yahooapis.jp";
            }
            CommonDataStore.host = destination;

            value = config.get("CONFIG_KEY_SECURE_TRANSPORT");
            // A missing key keeps secure transport on; any value other than "1" turns it off.
            if (value == null || value.toString().equals("1"))
                secureTransport = true;
            else
                secureTransport = false;

            value = config.get("CONFIG_KEY_LOG_REPORT");
            if (value != null && value.toString().equals("1"))
                logReport = true;
        } catch (Exception e) {
            CustomLogUtils.reportException("CustomLogPrivate.setSDKConfigs", e);
        }
    }

    /**
     * Returns true whenever it does not throw. A null context throws a NullPointerException on the
     * first line, before any state changes.
     */
    public synchronized boolean start(Context context, Properties config) {
        // The application context is kept so that later calls do not hold on to an Activity.
        this.context = context.getApplicationContext();

        if (CommonDataStore.instance == null)
            CommonDataStore.instance = new CommonDataStore();
        sender = CommonDataStore.instance;

        // reading the field makes sure the session store class is loaded
        PageSessionStore pageSessionStore = PageSessionStore.instance;

        // Settings load before enabled is set, so code that checks enabled sees the final values.
        loadConfig(config);

        enabled = true;

        /*
        * 上記の設定が完了した後に起動すべき処理　ここから
        * 初期化中に時間かかるものは非同期で処理
        */
        Executors
            .newSingleThreadExecutor()
            .execute(
                    new Runnable() {

                        @Override
                        public void run() {

                            try {
                                CustomLogUtils.ensureSharedBCookie(CustomLogConfig.this.context);
                                // The SQLite buffer is tried first; if it is not active, initQueue
                                // swaps in the in-memory buffer or leaves queue null.
                                CustomLogSQLiteEventBuffer sqliteQueue =
                                        new CustomLogSQLiteEventBuffer(maxDatabaseBufferRows);
                                queue = sqliteQueue;
                                if (sqliteQueue.isActive() == false) {
                                    initQueue();
                                }
                                // Runs before getInstallTime is read below, so on a first start
                                // sessionStartTime already sees the time just stored.
                                InstallEventLogger logger = new InstallEventLogger();
                                try {
                                    if (logger.appContext.enabled) {
                                        logger.logInstallEvent();
                                    }
                                } catch (Exception e) {
                                    CustomLogUtils.reportException(
                                            "CustomLogAutoEvent.logAutoEvent", e);
                                }
                                sessionStartTime = CustomLogUtils.getInstallTime(CustomLogConfig.this.context);
                                recordFirstLaunch(CustomLogConfig.this);
                                new DuidSyncManager(CustomLogConfig.this.context).loadDuid();
                            } catch (Throwable e) {
                                CustomLogUtils.reportException(
                                        "CustomLogPrivate.start.thread.run", e);
                            }
                        }
                    });

        // Set right away to the current time in seconds, without waiting for the background work.
        lastSendTime = System.currentTimeMillis() / 1000;

        notifier = new LogNotifier();

        return true;
    }

    /**
     * Returns false when offline or before a buffer exists, and true when a send is already
     * running or was started. If anything throws, it clears the sending flag and returns false.
     */
    public synchronized boolean sendLogs() {
        try {
            if (isNetworkAvailable() == false || queue == null)
                return false;

            boolean sending = false;
            synchronized (CommonDataStore.sendingLock) {
                sending = CommonDataStore.sending;
            }
            // Another send holds the flag, so this call reports success without sending.
            if (sending) {
                if (CustomLogConfig.getInstance().consoleLog)
                    Log.w("CustomLogger", "送信中です");
                return true;
            }
            CommonDataStore.setSending(true);

            // On the main thread the network work moves to a one-shot executor; shutdown lets its
            // single task finish and then ends it. Other threads send synchronously.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ExecutorService sendExecutor = Executors.newSingleThreadExecutor();
                sendExecutor.execute(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            sendPending();
                        } catch (Throwable e) {
                            CommonDataStore.setSending(false);
                            String sError = CustomLogUtils.getStackTraceString(e);
                            CustomLogUtils.logError(sError);
                        }
                    }
                });
                sendExecutor.shutdown();
            } else {
                sendPending();
            }
            return true;
        } catch (Throwable e) {
            CommonDataStore.setSending(false);
            String sError = CustomLogUtils.getStackTraceString(e);
            CustomLogUtils.logError(sError);
            return false;
        }
    }

    /**
     * Fills a JSON array and the matching row ids from the buffer, limited to maxPayloadBytes, and
     * hands both to the sender.
     */
    public final void sendPending() {
        JSONArray array = new JSONArray();
        ArrayList<Integer> rowIds = new ArrayList<Integer>();
        queue.prepareToFlush(array, rowIds, maxPayloadBytes);
        boolean ok = array.length() == 0 ? false : true;
        // An empty batch clears the sending flag here because no send follows; when a batch is
        // handed on, this method leaves the flag set.
        if (ok == false) {
            CommonDataStore.setSending(false);
            return;
        }
        sender.enqueue(array, rowIds);
        lastSendTime = System.currentTimeMillis() / 1000;
    }

    public boolean hasAppHierarchyId() {
        return CustomLogUtils.isNotEmpty(appHierarchyId) ? true : false;
    }

    /**
     * Synchronized on the class so that concurrent first calls create only one instance.
     */
    public synchronized static CustomLogConfig getInstance() {
        if (instance == null) {
            instance = new CustomLogConfig();
        }
        return instance;
    }

    public void addCommonParams(CustomLogPageData page) {
        // _ol is always "on" or "off"; _ct is added only when online and the network type is
        // non-empty.
        boolean online = isNetworkAvailable();
        page._put("_ol", online ? "on" : "off");
        if (online) {
            String network = CustomLogULTUtil.getNetworkType();
            if (network != null && !network.equals("")) {
                page._put("_ct", network);
            }
        }
        page._put("_do", getOrientation());
        page._put("_an", CustomLogULTUtil.getAppLabel(context));
        page._put("_av", CustomLogULTUtil.getAppVersionCode(context));
        page._put("appv", CustomLogULTUtil.getAppVersion());
        page._put("_osv", android.os.Build.VERSION.RELEASE);
    }

    public void notifyListeners(JSONObject params) {
        if (notifier != null)
            notifier.publish(params);
    }

    /**
     * Returns the immediate-send result, true when the event is buffered or handed to the sender,
     * and false if building or queuing throws. A null page gets a fresh one so the common
     * parameters are always attached.
     */
    public boolean logEvent(CustomLogEvent.EventType evtType, long timestamp, String logKey,
                    CustomLogPageData page, EventRecordList immediateParams,
                    CustomLogDefault extraMeta, boolean needsImmediateSend) {
        boolean result = true;
        CustomLogEvent cLogEvt;
        String debugPrefix;

        try {
            if (page == null)
                page = new CustomLogPageData();
            addCommonParams(page);

            cLogEvt = new CustomLogEvent();
            cLogEvt.populate(evtType, timestamp, logKey, page, immediateParams, extraMeta);

            // Immediate sends bypass the buffer and the sending flag and post a one-event batch
            // right away.
            if (needsImmediateSend) {
                JSONArray array = new JSONArray();
                array.put(cLogEvt.toJson());
                result = sender.sendBatch(array, null, true);
                debugPrefix = "新規ログ即時送信 : ";
            } else {
                // When no buffer is active, for example before the start thread finishes, the
                // event goes straight to the sender as a one-event batch instead of being dropped.
                if (queue != null && queue.isActive()) {
                    queue.enqueue(cLogEvt);
                    debugPrefix = "新規ログ登録 : ";
                } else {
                    JSONArray array = new JSONArray();
                    array.put(cLogEvt.toJson());
                    sender.enqueue(array, null);
                    lastSendTime = System.currentTimeMillis() / 1000;
                    CustomLogUtils.logDebug("新規ログ即時送信（バッファリングエラー） : "
                                    + cLogEvt.toJson().toString());
                    return result;
                }
            }
        } catch (Exception e) {
            String sError = CustomLogUtils.getStackTraceString(e);
            CustomLogUtils.logError(sError);
            result = false;
            return result;
        }

        try {
            // Debug output runs in its own try so that a failure while printing does not change
            // the returned result.
            CustomLogUtils.logDebug(debugPrefix + cLogEvt.toJson().toString());
        } catch (Exception e) {
            String sError = CustomLogUtils.getStackTraceString(e);
            CustomLogUtils.logError(sError);
        }
        return result;
    }

    /**
     * Adds a key to the shared batch parameters only when the key and value are non-empty and the
     * key passes both key checks; returns whether it was stored.
     */
    public boolean addBatchParam(String key, String value) {
        CommonDataStore store = sender;
        boolean added = false;
        if (CustomLogUtils.isNotEmpty(key) && CustomLogUtils.isNotEmpty(value)
                && CustomLogULTUtil.isValidKey(key) && CustomLogULTUtil.isValidPageParamKey(key)) {
            // The shared map is created on first use.
            if (CommonDataStore.commonData == null) {
                store.initCommonParams();
            }
            try {
                synchronized (CommonDataStore.commonDataLock) {
                    CommonDataStore.commonData.put(key, value);
                    added = true;
                }
            } catch (Exception e) {
                CustomLogUtils.logError("batch params 作成失敗（ログの送信処理は継続されます）");
                CustomLogUtils.logError(CustomLogUtils.getStackTraceString(e));
            }
        }
        return added;
    }

    public Integer getCompression() {
        return compression;
    }

    /**
     * Maps the orientation to "1" for landscape, "0" for portrait, and "9" for anything else or
     * when the context is not set yet.
     */
    public String getOrientation() {
        String value = "9";
        try {
            Integer orientation = Integer
                            .valueOf(context.getResources().getConfiguration().orientation);
            switch (orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    value = "1";
                    break;
                case Configuration.ORIENTATION_PORTRAIT:
                    value = "0";
                    break;
            }
        } catch (Exception e) {
            String sError = CustomLogUtils.getStackTraceString(e);
            CustomLogUtils.logError(sError);
        }
        return value;
    }

    public boolean isSecureTransport() {
        return secureTransport;
    }

    /**
     * Returns false without the permission, the connectivity service, or an active connected
     * network. A null context throws inside the try and also yields false.
     */
    public boolean isNetworkAvailable() {
        boolean result = false;
        try {
            PackageManager manager = context.getPackageManager();
            if (manager == null) {
                return result;
            }

            Integer res = manager.checkPermission(Manifest.permission.ACCESS_NETWORK_STATE,
                            context.getPackageName());
            // -1 is PackageManager.PERMISSION_DENIED.
            if (-1 == res) {
                CustomLogUtils.logError("ACCESS_NETWORK_STATE が許可されていません");
                return result;
            }
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return result;
            }
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            result = (activeNetworkInfo != null && activeNetworkInfo.isConnected()) ? true
                            : false;
        } catch (Exception e) {
            String sError = CustomLogUtils.getStackTraceString(e);
            CustomLogUtils.logError(sError);
        }
        return result;
    }

    /**
     * Fallback buffer. Returns false and leaves queue null when the in-memory buffer is not
     * active, which makes logEvent send directly.
     */
    public boolean initQueue() {
        InMemoryEventBuffer memQueue = new InMemoryEventBuffer(this.maxDatabaseBufferRows);
        queue = memQueue;
        if (memQueue.isActive()) {
            return true;
        }
        queue = null;
        return false;
    }

    /**
     * Stores the first launch info in the log file if it is not stored yet.
     */
    public static void recordFirstLaunch(CustomLogConfig config) {
        CustomLogFileManager fm = new CustomLogFileManager(config.context, 0);
        HashMap<String, String> data;
        synchronized (fm) {
            data = new HashMap<String, String>();
            // This first pass only reads the existing firstLaunch entries; a parse error clears
            // them so the entry gets rewritten.
            String stored = CustomLogFileManager.readFile(fm.context, "yssenslog.txt");
            if (stored != null) {
                try {
                    JSONObject firstLaunchJson = new JSONObject(stored).optJSONObject("firstLaunch");
                    if (firstLaunchJson != null) {
                        Iterator<String> keys = firstLaunchJson.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            data.put(key, firstLaunchJson.get(key).toString());
                        }
                    }
                } catch (JSONException e) {
                    CustomLogUtils.reportException("CustomLogFileManagerImpl.readMap", e);
                    data.clear();
                }
            }
        }

        // An empty map, from a missing file, a missing key or a bad parse, means no first launch
        // is stored yet.
        if (data.size() <= 0) {
            String ts = Long.toString(System.currentTimeMillis());
            String os_ver = android.os.Build.VERSION.RELEASE;
            String app_ver = CustomLogULTUtil.getAppVersion();

            Map<String, String> firstLaunch = new HashMap<String, String>();
            firstLaunch.put("ts", ts);
            firstLaunch.put("osver", os_ver);
            firstLaunch.put("appver", app_ver);

            synchronized (fm) {
                // The file is read again before writing so that its other top-level keys are kept
                // and only firstLaunch is replaced.
                String stored = CustomLogFileManager.readFile(fm.context, "yssenslog.txt");
                try {
                    JSONObject root;
                    if (stored != null) {
                        try {
                            root = new JSONObject(stored);
                        } catch (JSONException e) {
                            // An unreadable file is replaced as a whole.
                            root = new JSONObject();
                        }
                    } else {
                        root = new JSONObject();
                    }
                    root.put("firstLaunch", new JSONObject(firstLaunch));
                    CustomLogFileManager.writeFile(fm.context, "yssenslog.txt", root.toString());
                } catch (JSONException | NullPointerException e) {
                    CustomLogUtils.reportException("CustomLogFileManagerImpl.write", e);
                }
            }
            // Set whenever this call built a new entry.
            config.firstLaunchRecorded = true;
        }
    }

    /**
     * The automatic install event: on the first start of the log SDK it records the install time,
     * in seconds, under "time" in the "YSSensInstallEvent" preferences, which
     * CustomLogUtils.getInstallTime reads (the user-count log's __fdt). Later starts leave it.
     */
    public static class InstallEventLogger {
        public final CustomLogConfig appContext = CustomLogConfig.getInstance();

        public void logInstallEvent() {
            Context context = appContext.context;
            if (context == null || CustomLogUtils.getInstallTime(context) != 0L) {
                return;
            }
            // apply writes to disk asynchronously, but the in-memory preferences change at once,
            // so getInstallTime called right after sees the new time.
            context.getSharedPreferences("YSSensInstallEvent", Context.MODE_PRIVATE).edit()
                    .putLong("time", System.currentTimeMillis() / 1000).apply();
        }
    }
}
