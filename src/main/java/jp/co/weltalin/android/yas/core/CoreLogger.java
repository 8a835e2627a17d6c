/*
 * Collects app events and errors, turns each into a JSON payload and posts it in batches to a
 * fixed stream endpoint. init must succeed first, because logEvent and logError drop calls until
 * the initialized flag is set. Events raised while the app is in the foreground are held in the
 * persistent store or the in-memory pending queue until flush drains them. Events raised in the
 * background, and all errors, are posted at once. Work is queued on one scheduler, and start
 * registers a 5 second flush loop that keeps running only while the app stays in the foreground.
 */
package jp.co.weltalin.android.yas.core;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlinx.coroutines.c0_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import storage.LogStore;

/**
 * Fields are public and read from scheduler tasks, so a change made after init affects any send
 * still queued.
 */
public class CoreLogger implements LogTransmitter {
    // 設定項目
    public Context context = null;
    /**
     * Picks the URL scheme and also decides whether the Authorization header is sent, because the
     * bearer token goes out only over https.
     */
    public boolean useHttps = true;
    public String host = "dsb.yahooapis.jp";

    // スケジューラ
    public SerialExecutor scheduler = new SerialExecutor();
    // flush登録状態
    public boolean flushScheduled = false;
    // 送信カウント
    public int sendCount = 0;

    // 初期化済みフラグ
    public boolean initialized = false;
    // バッチモード
    public boolean autoFlush = true;
    // ログ永続化バッファ
    public LogRepository logBuffer;
    // ログ保留バッファ
    public PendingLogQueue pendingQueue;
    // フラッシュスケジュールタスク
    public Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            // Each pass queues one flush and then re-arms itself for 5000 ms later while the app
            // is in the foreground. In the background it clears flushScheduled so that a later
            // start() can register the loop again. Any throwable clears the flag too, which stops
            // the loop without rethrowing.
            try {
                flush();
                String message;
                if (foregroundTracker.isForeground()) {
                    scheduler.schedule(flushTask, 5 * 1000);
                    message = "アプリがフォアグラウンド状態なので、次のflushLogを登録します。";
                } else {
                    flushScheduled = false;
                    message = "アプリがバックグラウンド状態なので、次のflushLogの登録を解除します。";
                }
                c0_2.logDebug(message);
            } catch (Throwable e) {
                flushScheduled = false;
            }
        }
    };

    // HTTP送信
    public BeaconSender httpSender = new BeaconSender();
    // フォアグラウンドトラッカー
    public ForegroundTracker foregroundTracker = new ForegroundTracker();

    @Override
    public String getToken() {
        return "YASCoreLogger-Android";
    }

    @Override
    public String getUid() {
        return "1.8.0";
    }

    @Override
    public void init(final Context context) {
        // A null-context return leaves initialized false, so a later call with a valid context can
        // still complete setup.
        if (initialized) { // 多重実行回避
            return;
        }

        if (context == null) {
            c0_2.logError("アプリのコンテキストがnullです。内部実装の初期化に失敗したため、ログが送信されません。");
            initialized = false;
            return;
        }

        // ログ設定
        if (this.context == null) {
            // An earlier context is kept, but the ErrorLogger fields below read the context
            // argument directly.
            this.context = context;
        }

        // this.context must be set before this call and before the LogStore is built, since both
        // use it.
        ClientInfo.getUserAgent(this.context);

        // バッファの初期化
        if (logBuffer == null) {
            logBuffer = new LogRepository();
            boolean started;
            try {
                logBuffer.store = new LogStore(this.context);
                started = true;
            } catch (Throwable e) {
                e.printStackTrace();
                started = false;
            }
            // If the store cannot be built, logBuffer goes back to null, and logEvent then falls
            // back to the pending queue or to a direct send.
            if (!started) {
                try {
                    logBuffer.store.close();
                } catch (Throwable e) {
                    c0_2.logError("バッファのクローズに失敗しました。");
                    c0_2.logStackTrace(e);
                }
                logBuffer = null;
                c0_2.logError("ログバッファリング機能開始に失敗しました。ログは発生の都度送信されます。");
            }
        }
        // ログ保留バッファの初期化
        if (pendingQueue == null) {
            pendingQueue = new PendingLogQueue();
        }
        // ForegroundTrackerへの登録
        ((Application) this.context.getApplicationContext()).registerActivityLifecycleCallbacks(foregroundTracker);

        // ErrorLoggerへのアプリ情報の設定
        ErrorLogger errorLogger = ErrorLogger.getInstance();
        errorLogger.appName = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();
        String versionName = null;
        try {
            versionName = packageManager.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // バージョン名が取得できない場合はnullのまま
        }
        errorLogger.appVersion = versionName;
        // Example: a smallestScreenWidthDp of 600 gives "tablet" and 411 gives "mobile".
        errorLogger.deviceClass = context.getResources().getConfiguration().smallestScreenWidthDp >= 600 ? "tablet" : "mobile";

        // Set only after every step above has run, so a throw earlier in init leaves the logger
        // unusable and lets init be tried again.
        initialized = true;
    }

    @Override
    public void logEvent(final String name, final String type, final String action, final String data) {
        if(!initialized) {
            c0_2.logError("内部実装の初期化が完了していないため、ログが送信されません。");
            return;
        }
        // The timestamp is taken on the caller's thread, so it records when the event was raised
        // and not when the queued task runs.
        final long ts = System.currentTimeMillis();
        sendCount++;
        scheduler.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // ペイロード生成
                    String payload = PayloadUtil.buildPayload(name, type, action, removeCexKeys(CoreLogger.this, data), null, ts);
                    if(payload == null) {
                        return;
                    }

                    // postLogへ一本化
                    ArrayList<String> logs = new ArrayList<>();
                    logs.add(payload);
                    // Buffering needs a foreground app. A background event skips both buffers and
                    // is sent on the spot, with null ids, so no store rows are touched.
                    if(logBuffer != null && foregroundTracker.isForeground()){
                        logBuffer.insertLogs(logs);
                    } else if(pendingQueue != null && foregroundTracker.isForeground()){
                        pendingQueue.add(logs);
                    } else {
                        sendLogs(logs, null);
                    }
                } catch (Throwable e) {
                    c0_2.logError("予期せぬエラーでログ送信に失敗しました。");
                    c0_2.logStackTrace(e);
                }
            }
        });

        // With autoFlush off, every event queues a flush right after its own task.
        if (!autoFlush) {
            flush();
        }

        // The count-based flush: on the 50th event since the last flush, flush() runs and sets
        // sendCount back to 0.
        if (sendCount >= 50) {
            flush();
        }
    }

    @Override
    public void logError(final String errorTitle, final String errorType, final String errorValue, final String metaData) {
        if(!initialized) {
            c0_2.logError("内部実装の初期化が完了していないため、ログが送信されません。");
            return;
        }
        final long ts = System.currentTimeMillis();
        // Unlike logEvent, errors are never buffered and never add to sendCount, so each one is
        // posted straight away on the scheduler.
        scheduler.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // ペイロード生成
                    String payload = PayloadUtil.buildPayload(errorTitle, errorType, errorValue, removeCexKeys(CoreLogger.this, metaData), null, ts);
                    if(payload == null) {
                        return;
                    }

                    // postLogへ一本化
                    ArrayList<String> logs = new ArrayList<>();
                    logs.add(payload);
                    sendLogs(logs, null);
                } catch (Throwable e) {
                    c0_2.logError("予期せぬエラーでログ送信に失敗しました。");
                    c0_2.logStackTrace(e);
                }
            }
        });
    }

    @Override
    public void flush() {
        // The trim step and the draining both run inside one queued task, so they stay in that
        // order with respect to other queued log tasks.
        scheduler.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // 古いログを削除
                    LogRepository buffer = logBuffer;
                    if(buffer != null) {
                        try {
                            // deleteById gets 300 while holding the same BufferHolder.class lock
                            // that every other store call here takes.
                            long term = 300;
                            synchronized (BufferHolder.class) {
                                AbstractDataStore helper = BufferHolder.logDao;
                                if (helper != null && term >= 0L) {
                                    // Keeps the newest term rows.
                                    helper.deleteById(term);
                                }
                            }
                        } catch (Throwable e) {
                            c0_2.logError("バッファ削除に失敗しました。");
                            c0_2.logStackTrace(e);
                        }
                    }

                    flushLogs(CoreLogger.this);
                } catch (Throwable e) {
                    c0_2.logError("予期せぬエラーでログの定期送信に失敗しました。");
                    c0_2.logStackTrace(e);
                }
            }
        });

        // Runs on the caller's thread as soon as the task is queued, not after the send completes.
        sendCount = 0;
    }

    @Override
    public void start() {
        if (!flushScheduled) {
            scheduler.schedule(flushTask, 5 * 1000);
            flushScheduled = true;
        }
    }

    // cex_始まりのキーを削除したdataを取得する
    public static String removeCexKeys(CoreLogger logger, String dataJson) {
        try {
            // Null or non-JSON input throws here and is caught below, so it comes back unchanged.
            JSONObject data = new JSONObject(dataJson);
            ArrayList<String> cexKeyList = new ArrayList<>();
            Iterator<String> it = data.keys();
            while (it.hasNext()) {
                String key = it.next();
                // Keys are collected first and removed after the loop, so data is not changed
                // while its keys() iterator is still in use. Example: {"a":1,"cex_x":2} gives
                // {"a":1} and logs one warning.
                if (key.startsWith("cex_")) {
                    cexKeyList.add(key);
                }
            }

            if (cexKeyList.size() > 0) {
                c0_2.logWarning("dataパラメーターにcex_で始まるキーを使用することはできません。");
            }
            for (String key : cexKeyList) {
                data.remove(key);
            }

            return data.toString();
        } catch (NullPointerException | JSONException e) {
            return dataJson;
        }
    }

    // ログフラッシュ
    public static void flushLogs(CoreLogger logger) {
        // バッファから取得してバッチ送信
        LogRepository buffer = logger.logBuffer;
        // The buffer check reads logger.logBuffer, but the rows are read through the shared
        // BufferHolder.logDao.
        if(buffer != null) {
            List<LogEntry> buffered;
            synchronized (BufferHolder.class) {
                AbstractDataStore helper = BufferHolder.logDao;
                if (helper != null) {
                    // getPage(0) returns the rows for this pass. Their ids are then passed to
                    // update(1, ids) before any send, and sendLogs later passes the same ids to
                    // insertAll or to update(0, ids) depending on the response.
                    buffered = helper.getPage(0);
                } else {
                    buffered = null;
                }
            }
            if(buffered != null && buffered.size() != 0){
                // 送信中ステータスを設定
                final List<Long> ids = new ArrayList<Long>();
                for (LogEntry e : buffered) {
                    ids.add(e.id);
                }
                if (ids.size() > 0) {
                    synchronized (BufferHolder.class) {
                        AbstractDataStore helper = BufferHolder.logDao;
                        if (helper != null) {
                            helper.update(1, ids);
                        }
                    }
                }

                // idとログデータを分離
                HashMap<Long, String> mapper = new HashMap<>();
                // Keyed by id, so if two rows share an id only the last one is kept.
                for (LogEntry e : buffered) {
                    mapper.put(e.id, e.log);
                }

                // ログの内容と含めてIDのリストもPayloadUtilへ渡す
                List<LogBatch> batches = PayloadUtil.splitIntoBatches(mapper);
                if (batches != null) {
                    // バッチごとに送信
                    for (LogBatch batch : batches) {
                        // Store batches carry their ids so that sendLogs can settle those rows
                        // after the response.
                        logger.sendLogs(batch.logs, batch.ids);
                    }
                }
            }
        }

        // 保留ログを送信
        PendingLogQueue queue = logger.pendingQueue;
        boolean empty;
        synchronized (queue) {
            empty = queue.entries.isEmpty();
        }
        if(!empty) {
            // 保留ログを配列に移す
            ArrayList<LogEntry> logEntries = new ArrayList<>();
            synchronized (queue) {
                // The size is read once under the lock, so entries added while this loop runs stay
                // in the queue for the next flush.
                int count = queue.entries.size();
                for(int i = 0; i < count; i++) {
                    logEntries.add(queue.entries.poll());
                }
            }

            if(logEntries.size() != 0) {
                HashMap<Long, String> mapper = new HashMap<>();
                for (LogEntry e : logEntries) {
                    mapper.put(e.id, e.log);
                }

                // ログの内容と含めてIDのリストもPayloadUtilへ渡す
                List<LogBatch> batches = PayloadUtil.splitIntoBatches(mapper);
                if (batches != null) {
                    // バッチごとに送信
                    for (LogBatch batch : batches) {
                        // Pending batches are sent with null ids, so sendLogs skips all store
                        // handling for them and a failed send does not re-queue them.
                        logger.sendLogs(batch.logs, null);
                    }
                }
            }
        }
    }

    // ログ送信
    public final void sendLogs(final List<String> logs, final List<Long> ids) {
        String scheme = useHttps ? "https" : "http";
        // Built from the useHttps scheme, the configurable host and the fixed path
        // /api/v1/stream/.
        String url = scheme + "://" + host + "/api/v1/stream/";

        // ヘッダーの組み立て
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json; charset=utf-8");
        headers.put("User-Agent", ClientInfo.getUserAgent(context));
        // With a null context only Content-Type and User-Agent are sent, and fetchBrowserPayload
        // adds no "bp" block.
        if(context != null) {
            // Cookie情報の取得
            String equipmentId = context.getSharedPreferences("YJADSDK", Context.MODE_PRIVATE).getString("APPBCOOKIE", "");
            HashMap<String, String> cookies = new HashMap<>();
            if (!TextUtils.isEmpty(equipmentId)) {
                cookies.put("x-z-equipmentid", equipmentId);
            }
            String aCookie = null;
            try {
                // The cookie library is looked up by reflection, so when it is absent the send
                // still goes ahead without the a-cookie header.
                Class<?> cookieLibrary = Class.forName("jp.co.weltalin.android.ads.acookie.YJACookieLibrary");
                String value = (String) cookieLibrary.getMethod("getValue").invoke(null);
                if (value != null && !value.isEmpty()) {
                    aCookie = value;
                }
            } catch (ClassNotFoundException e) {
                c0_2.logDebug("YJACookieLibraryクラスが見つかりません。ACookieは取得されません。");
                c0_2.logStackTrace(e);
            } catch (Throwable e) {
                c0_2.logDebug("ACookie取得時に予期せぬエラーが発生しましたため、ACookieは取得されません。");
                c0_2.logStackTrace(e);
            }
            if (aCookie != null) {
                cookies.put("x-z-yahooj-a-cookie", aCookie);
            }
            for (Map.Entry<String, String> entry : cookies.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // Headers are added only when both key and value are non-empty, so an empty stored
                // equipment id adds nothing.
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    headers.put(key, value);
                }
            }
            // Authorizationトークン取得
            String accessToken = ClientInfo.fetchAccessToken(context);
            if(!TextUtils.isEmpty(accessToken) && useHttps) {
                headers.put("Authorization", "Bearer " + accessToken);
            }
        }

        // 送信データ本体を取得
        String json = fetchRequestData(context, logs);
        // A null body ends the call before the HTTP send and before any store update for these
        // ids.
        if (json == null) {
            return;
        }

        int status = httpSender.send(url, headers, json);

        // 送信成功またはクライアントエラー時はDBから削除を試みる
        if(ids != null) {
            LogRepository tempBuffer = logBuffer;
            if(tempBuffer != null) {
                // Example: a status of 200 or 404 passes the ids to insertAll, while 500 or any
                // code outside 200–299 and 400–499 passes them to update(0, ids).
                if((200 <= status && status <= 299) || (400 <= status && status <= 499)) {
                    try {
                        synchronized (BufferHolder.class) {
                            AbstractDataStore helper = BufferHolder.logDao;
                            if (helper != null) {
                                helper.insertAll(ids);
                            }
                        }
                    } catch (Throwable e) {
                        c0_2.logError("バッファからログの削除に失敗しました。");
                        c0_2.logStackTrace(e);
                    }
                } else {
                    // 送信失敗時は未送信ステータスに戻す
                    try {
                        synchronized (BufferHolder.class) {
                            AbstractDataStore helper = BufferHolder.logDao;
                            if (helper != null) {
                                helper.update(0, ids);
                            }
                        }
                    } catch (Throwable e) {
                        c0_2.logError("ロールバック処理に失敗しました。ログを数件ロストした可能性があります。");
                        c0_2.logStackTrace(e);
                    }
                }
            }
        }
    }

    // 送信データ本体を取得
    private String fetchRequestData(Context context, List<String> logs) {
        String data = null;
        // This is read before the empty check, so its cex_cst time is taken even when no body is
        // built.
        Map<String, Object> bp = fetchBrowserPayload(context);
        if(logs != null && logs.size() != 0) {
            JSONObject json = new JSONObject();
            try {
                // ログの組み立て
                json.put("r", fetchLogData(logs));
                // ログ付帯情報の組み立て
                if(bp != null && bp.size() > 0) {
                    json.put("bp", new JSONObject(bp));
                }
                // body生成
                data = json.toString();
            } catch (JSONException e) {
                // One invalid log string fails the whole batch. The error is also passed to
                // ErrorLogger on its own executor with zero delay.
                c0_2.logError("送信クエリ生成に失敗しました。情報がJSONフォーマットではありません。このデータは送信されません。");
                c0_2.logStackTrace(e);
                ErrorLogger errorLogger = ErrorLogger.getInstance();
                errorLogger.executor.schedule(new ErrorLogSender(errorLogger, "JSON変換エラー", "送信クエリ生成に失敗しました。情報がJSONフォーマットではありません。このデータは送信されません", e), 0L);
            }
        }

        // 整合性チェック
        if(TextUtils.isEmpty(data)) {
            data = null;
            c0_2.logError("送信データ生成に失敗しました。ログは送信されません。");
        }

        return data;
    }

    // ログ付帯情報取得
    private Map<String, Object> fetchBrowserPayload(Context context){
        Map<String, Object> bpMap = null;
        if(context != null) {
            bpMap = new HashMap<>();
            // Advertise ID
            String adid;
            boolean ioadid;
            // Advertising ID lookup is refused on the main thread, so when sendLogs runs there,
            // sends go out without cex_adid.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                c0_2.logWarning("広告IDの取得に失敗しました。広告ID取得メソッドはメインスレッドからは呼べません。");
                adid = null;
                ioadid = false;
            } else {
                AdvertisingIdClient.Info advertisingIdInfo = null;
                try {
                    advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                } catch (IOException e) {
                    c0_2.logWarning("広告IDの取得に失敗しました。バージョンが古い可能性があります。");
                    c0_2.logStackTrace(e);
                } catch (GooglePlayServicesNotAvailableException e) {
                    c0_2.logWarning("広告IDの取得に失敗しました。必要なライブラリが存在しない可能性があります。");
                    c0_2.logStackTrace(e);
                } catch (Throwable e) {
                    c0_2.logWarning("広告IDの取得に失敗しました。不明なエラーです。");
                    c0_2.logStackTrace(e);
                }
                if (advertisingIdInfo != null) {
                    adid = advertisingIdInfo.getId();
                    ioadid = advertisingIdInfo.isLimitAdTrackingEnabled();
                } else {
                    adid = null;
                    ioadid = false;
                }
            }
            // The ID and the limit-tracking flag are added together, and only when the ID is
            // non-empty. These cex_ names are the prefix that removeCexKeys strips from caller
            // data.
            if(!TextUtils.isEmpty(adid)) {
                bpMap.put("cex_adid", adid);
                bpMap.put("cex_ioadid", ioadid);
            }

            // クライアント送信時刻
            bpMap.put("cex_cst", System.currentTimeMillis());
        }
        return bpMap;
    }

    // ログデータ取得
    private JSONArray fetchLogData(List<String> logs) throws JSONException {
        JSONArray rawLogs = new JSONArray();
        for(String log : logs) {
            // Each stored string is parsed back into an object so that "r" holds nested JSON and
            // not quoted strings. Invalid JSON throws to fetchRequestData.
            rawLogs.put(new JSONObject(log));
        }
        return rawLogs;
    }
}
