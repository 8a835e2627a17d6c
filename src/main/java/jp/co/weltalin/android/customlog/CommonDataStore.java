/*
 * Holds the shared state for sending buffered log rows to a collection server, and performs the
 * send. enqueue hands rows and their ids to a thread pool whose task runs sendBatch. sendBatch
 * calls postLogs and, only when that returns true, deletes the matching events from the config's
 * EventBuffer; it then clears the static sending flag. postLogs refreshes the static commonData
 * object (advertising id, _duid), wraps it with the rows in one JSON body, gzips it when possible,
 * and POSTs it to the URL from buildUrl with cookie, equipment-id and optional bearer-token
 * headers. The status and body of a response that is read are passed to the config's listeners.
 */
package jp.co.weltalin.android.customlog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.SSLException;

import jp.co.weltalin.android.ads.acookie.YJACookieLibrary;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ログ送信処理に使うデータを保持する
 */
public class CommonDataStore {

    /**
     * Guards the static commonData object: it is built, updated and attached to the request body
     * inside this lock.
     */
    public static final Object commonDataLock = new Object();
    /**
     * Serialises writes in setSending; reads of the volatile sending field need no lock.
     */
    public static final Object sendingLock = new Object();
    public static final String sdkVersion;
    public static final String sdkVersionParam;
    /**
     * Mutable and static, and read by buildUrl on every request, so changing it redirects all
     * later sends from every instance.
     */
    public static String host = "clb.example";

    /**
     * Request-wide parameters shared by all instances; null until initCommonParams first runs,
     * which updateDuid and addAdvertisingParams trigger lazily.
     */
    public static JSONObject commonData;
    public static volatile boolean sending;

    /**
     * Replaced on each postLogs call with a freshly fetched instance before addAdvertisingParams
     * reads it.
     */
    public AdvertisingIdFetcher advertisingInfo;
    public CustomLogConfig settings = null;
    public LinkedBlockingQueue<Runnable> queue = null;
    public ThreadPoolExecutor executor = null;
    // Authorizationヘッダに優先して使うアクセストークン
    public String accessToken;

    public static CommonDataStore instance;

    static {
        sdkVersion = CustomLogger.getSdkVersion();
        // Holds the same string; buildUrl sends it as clSdkv, while initCommonParams sends
        // sdkVersion as _cl_version.
        sdkVersionParam = sdkVersion;
    }

    /**
     * If getInstance or pool creation throws, the error is only logged and settings, queue or
     * executor stay null; enqueue then fails at execute, logs, and clears the sending flag.
     */
    public CommonDataStore() {
        try {
            this.settings = CustomLogConfig.getInstance();
            this.queue = new LinkedBlockingQueue<>();
            // Core size 2 and max 4, but with an unbounded LinkedBlockingQueue a
            // ThreadPoolExecutor never starts threads beyond the core 2; extra tasks wait in the
            // queue, and the 90-second keep-alive only concerns threads above the core count.
            this.executor = new ThreadPoolExecutor(
                    2, 4, 90, TimeUnit.SECONDS, queue);
        } catch (Exception e) {
            CustomLogUtils.logError(CustomLogUtils.getStackTraceString(e));
        }
    }

    /**
     * 送信フラグをセット
     *
     * @param isSending 送信中かどうかのフラグ
     */
    public static void setSending(boolean isSending) {
        synchronized (sendingLock) {
            sending = isSending;
        }
    }

    /**
     * ログ送信処理をスレッドに追加する
     *
     * @param rows ログ
     * @param ids  ログのID
     * @return 常にtrue
     */
    public boolean enqueue(final JSONArray rows, final ArrayList<Integer> ids) {
        try {
            CustomLogUtils.logDebug("ログ送信処理をキューに追加します");
            // On a successful submit the sending flag is left set, because the task's sendBatch
            // clears it when it finishes; only a failed submit clears it here.
            this.executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // blocked is false here, so postLogs never takes its logged-out early
                        // return for queued sends.
                        CommonDataStore.this.sendBatch(rows, ids, false);
                    } catch (Throwable t) {
                        CustomLogUtils.logError(CustomLogUtils.getStackTraceString(t));
                    }
                }
            });
        } catch (Throwable e) {
            CustomLogUtils.logError("ログ送信出来ませんでした");
            setSending(false);
        }
        return true;
    }

    /**
     * ジョブから送信処理
     * - 結果によってログ削除切り替え
     *
     * @param rows    ログ
     * @param ids     ログのID
     * @param blocked ブロッキング
     * @return 成功すればtrue、失敗すればfalse
     */
    public boolean sendBatch(JSONArray rows, ArrayList<Integer> ids, boolean blocked) {

        // 戻り値
        boolean result = true;

        try {

            // postLogs returns true for a 202 or for any status from 400 to 499, so in both cases
            // the rows are deleted; any other outcome leaves them in the buffer.
            if (postLogs(rows, blocked)) {

                // ログ送信に成功した
                CustomLogUtils.logDebug("ログ送信に成功したのでデータを削除します");

                EventBuffer eventBuffer = this.settings.queue;
                // Deletion is skipped when the config has no EventBuffer or ids is null.
                if (eventBuffer != null && ids != null) {
                    eventBuffer.deleteEvents(ids);
                }

            } else {
                // ログ送信に失敗した
                CustomLogUtils.logDebug("ログ送信に失敗したのでデータは削除しません");
            }

        } catch (Exception e) {
            CustomLogUtils.logError("ログ送信出来ませんでした");
            // result turns false only when an exception escapes postLogs or the deletion; a post
            // that returns false still yields true.
            result = false;
        }
        // Runs on both the normal and the caught-exception path, so a finished batch leaves the
        // sending flag cleared.
        setSending(false);

        return result;
    }

    /**
     * CLB送信時に必要なパラメータの生成と設定
     */
    public synchronized void initCommonParams() {

        synchronized (commonDataLock) {
            // A new object replaces the old one, so _duid and advertising values set earlier are
            // dropped until updateDuid and addAdvertisingParams run again. The method is also
            // synchronized on this, the monitor postLogs holds while reading accessToken.
            commonData = new JSONObject();

            // _an, _av, _cl_pn and aid are added only when settings.context is set; _cl_pn is the
            // app label and version code concatenated with no separator, e.g. label "Notes" and
            // code 12 give "Notes12".
            try {

                // _cl_tzos
                commonData.put("_cl_tzos", CustomLogUtils.getTimeZoneOffset());
                // _cl_version
                commonData.put("_cl_version", sdkVersion);
                // _vc
                commonData.put("_vc", Integer.toString(CustomLogger.getSdkVersionCode()));
                // apptype
                commonData.put("apptype", "app");
                // _os
                commonData.put("_os", "android");
                // _osv
                commonData.put("_osv", Build.VERSION.RELEASE);
                // _an _av _cl_pn aid
                if (this.settings.context != null) {
                    // _an
                    commonData.put("_an", CustomLogULTUtil.getAppLabel(this.settings.context));
                    // _av
                    commonData.put("_av", CustomLogULTUtil.getAppVersionCode(this.settings.context));
                    // _cl_pn
                    commonData.put("_cl_pn", CustomLogULTUtil.getAppLabel(this.settings.context)
                            + CustomLogULTUtil.getAppVersionCode(this.settings.context));
                    // aid
                    commonData.put("aid", this.settings.context.getPackageName());
                }

                // appv
                commonData.put("appv", CustomLogULTUtil.getAppVersion());
                // _dm
                commonData.put("_dm", Build.MANUFACTURER);
                // _dl
                commonData.put("_dl", Build.MODEL);
                // _dv
                commonData.put("_dv", Build.DEVICE);
                // _sr
                commonData.put("_sr", CustomLogULTUtil.getScreenSize());
                // sim mnc
                commonData.put("_mnc", CustomLogULTUtil.getSimMnc());
                // sim mcc
                commonData.put("_mcc", CustomLogULTUtil.getSimMcc());
                // _nt
                commonData.put("_nt", CustomLogULTUtil.getNetworkType());
                // _lo
                commonData.put("_lo", Locale.getDefault().getLanguage());
                // _dc
                commonData.put("_dc", Locale.getDefault().getCountry());
                // gpv
                commonData.put("_gpv", CustomLogULTUtil.getGooglePlayVersion());
                // dpr
                commonData.put("dpr",
                        Float.toString(CustomLogConfig.getInstance().context.getResources().getDisplayMetrics().density));

            } catch (Exception e) {
                // Puts already made stay in commonData, so an exception partway, for example from
                // the dpr lookup when the config context is null, leaves a partial set that is
                // still sent.
                CustomLogUtils.logError("batch params 作成失敗（ログの送信処理は継続されます）");
                CustomLogUtils.logError(CustomLogUtils.getStackTraceString(e));
            }
        }
    }

    /**
     * CLB送信時に必要なパラメータの更新
     * - (yssens_duid)
     */
    public final void updateDuid() {

        // This check runs outside commonDataLock, so two threads may both call initCommonParams;
        // being synchronized, the calls run one after the other and the second object replaces the
        // first.
        if (commonData == null) {
            this.initCommonParams();
        }

        synchronized (commonDataLock) {
            try {
                // 端末ID(_duid)
                SharedPreferences pref = null;
                if (this.settings.context != null) {
                    pref = this.settings.context.getSharedPreferences("yssens_preferences", Context.MODE_PRIVATE);
                }
                // With no context, or no stored yssens_duid value, _duid is set to the empty
                // string rather than removed.
                commonData.put("_duid", pref != null ? pref.getString("yssens_duid", "") : "");

            } catch (Exception e) {
                CustomLogUtils.logError("updateBatchParams 失敗（ログの送信処理は継続されます）");
                CustomLogUtils.logError(CustomLogUtils.getStackTraceString(e));
            }
        }
    }

    /**
     * CLB送信時に必要なパラメータの更新
     * - (AdvertisingId, Limit Ad Tracking)
     */
    public final void addAdvertisingParams() {

        if (commonData == null) {
            this.initCommonParams();
        }

        synchronized (commonDataLock) {
            try {
                if (advertisingInfo != null) {
                    String adId = advertisingInfo.advertisingId;
                    Boolean limitAdTracking = advertisingInfo.limitAdTracking;
                    // Both values must be present; otherwise nothing is written and any
                    // _diaidu/_diaidoo from an earlier call stay, since only initCommonParams
                    // clears them. limitAdTracking true maps to "on", false to "off".
                    if (CustomLogUtils.isNotEmpty(adId) && limitAdTracking != null) {
                        commonData.put("_diaidu", adId);
                        commonData.put("_diaidoo", limitAdTracking ? "on" : "off");
                    }
                }
            } catch (Exception e) {
                CustomLogUtils.logError("batch params 作成失敗(GooglePlayService AdvertisingID)（ログの送信処理は継続されます）");
                CustomLogUtils.logError(CustomLogUtils.getStackTraceString(e));
            }
        }
    }

    /**
     * 端末からCLBサーバーにログを送信する
     *
     * @param rows     手元のCLBログ
     * @param blocking ブロックフラグ
     * @return 送信に成功したか400番台のレスポンスならtrue、それ以外はfalse
     */
    public boolean postLogs(JSONArray rows, boolean blocking) {

        // 戻り値（レスポンス読み込み前の例外ではfalseのまま）
        boolean result = false;

        HttpURLConnection http = null;
        try {
            // The millisecond timestamp both tags the debug lines and becomes clTs in the URL.
            String tstamp = Long.toString(System.currentTimeMillis());
            CustomLogUtils.logDebug("ログ送信処理実行開始 " + tstamp);
            CustomLogUtils.logDebug("送信ログ数: " + Integer.toString(rows.length()));


            // AdvertisingID & Limit Ad Tracking
            advertisingInfo = new AdvertisingIdFetcher();
            // A new fetcher is queried on every call and its result copied into commonData before
            // updateDuid runs; both lazily build commonData if it is still null.
            advertisingInfo.fetchAdvertisingId();
            // パラメータの更新
            this.addAdvertisingParams();
            // 端末ID(_duid)
            this.updateDuid();

            // ログをセット
            JSONObject json = new JSONObject();
            // A failure here is only logged, so the request can still go out with rows but without
            // commondata.
            try {
                json.put("rows", rows);

                synchronized (commonDataLock) {
                    // commonData is inserted by reference under the lock; the toString calls below
                    // serialise it outside the lock.
                    json.put("commondata", commonData);
                }
            } catch (Exception e) {
                CustomLogUtils.logError(CustomLogUtils.getStackTraceString(e));
            }

            CustomLogUtils.logDebug("送信ログ内容: " + json.toString());

            byte[] bytes = json.toString().getBytes("UTF-8");

            // 送信結果
            boolean success = true;

            // 送信前に圧縮をかける
            boolean compress = true;
            // A compression level outside what Deflater accepts (-1 to 9) throws
            // IllegalArgumentException, which lands here: the bytes stay uncompressed and
            // compress=false switches both clCmp and Content-Type to the plain form.
            try {
                bytes = this.gzipCompress(bytes, this.settings.getCompression());

            } catch (Exception e) {
                CustomLogUtils.logError("ログの圧縮に失敗しました");
                CustomLogUtils.logError(CustomLogUtils.getStackTraceString(e));
                compress = false;

                // 圧縮に失敗した場合は, 圧縮せずそのまま送信
            }

            // 送信先URL生成
            String url = this.buildUrl(compress, tstamp);
            CustomLogUtils.logDebug("送信先URL: " + url);
            URL u = new URL(url);

            http = (HttpURLConnection) u.openConnection();
            http.setDoOutput(true);
            http.setRequestMethod("POST");

            // Content-Type and the clCmp query value both come from the same compress flag, so
            // they always agree.
            http.setRequestProperty("Content-Type", contentType(compress));

            String ua = CustomLogUtils.getUserAgent();
            if (ua != null) {
                http.setRequestProperty("User-Agent", ua);
            }

            // リクエストヘッダーの構築
            ArrayList<String> cl_cookieParams = new ArrayList<>();
            ArrayList<String> cl_equipmentidParams = new ArrayList<>();
            ArrayList<String> acookie = new ArrayList<>();
            String cl_equipment = "";
            String cl_cookie = "";
            String sLastHeader = "";
            // Entries keyed "B" go to x-z-equipmentid as bare values, all others become key=value
            // pairs for Cookie, each header joined with ';' by joinValues; e.g. {B=abc, T=xyz}
            // puts abc in x-z-equipmentid and T=xyz in Cookie.
            for (Map.Entry<String, String> entry : CustomLogUtils.getBCookieParams().entrySet()) {
                if (entry.getKey().equals("B")) {
                    cl_equipmentidParams.add(entry.getValue());
                } else {
                    String val = String.format("%s=%s", entry.getKey(), entry.getValue());
                    cl_cookieParams.add(val);
                }
            }
            // null when the library is missing or its value is empty, and then no a-cookie header
            // is set.
            String _acookie = getAcookie();

            if (cl_equipmentidParams.size() > 0) {
                String x_z_equipmentid = CustomLogUtils.joinValues(cl_equipmentidParams, ';');
                http.setRequestProperty("x-z-equipmentid", x_z_equipmentid);
                cl_equipment = "[x-z-equipmentid] " + cl_equipmentidParams + "\n";
            }

            if (cl_cookieParams.size() > 0) {
                String x_cookie = CustomLogUtils.joinValues(cl_cookieParams, ';');
                http.setRequestProperty("Cookie", x_cookie);
                cl_cookie = "[Cookie] " + cl_cookieParams + "\n";
            }
            if (_acookie != null) {
                acookie.add(_acookie);
                http.setRequestProperty("x-z-yahooj-a-cookie",
                        CustomLogUtils.joinValues(acookie, ';'));
                cl_cookie += "[x-z-yahooj-a-cookie] " + acookie + "\n";
            }

            // sLastHeader only feeds the debug line; its square brackets come from
            // ArrayList.toString, not from the headers sent.
            sLastHeader = cl_equipment + cl_cookie;

            String accessToken = CustomLogUtils.getAccessToken2();

            // IDP連携（トークンはログに出さない）
            if (this.settings.isSecureTransport()) {
                // A bearer token is attached only when settings require secure transport, and the
                // instance accessToken wins over the value from getAccessToken2.
                synchronized (this) {
                    if (CustomLogUtils.isNotEmpty(this.accessToken)) {
                        http.setRequestProperty("Authorization", "Bearer " + this.accessToken);
                        sLastHeader += "[Authorization] Bearer ****\n";
                    } else if (CustomLogUtils.isNotEmpty(accessToken)) {
                        http.setRequestProperty("Authorization", "Bearer " + accessToken);
                        sLastHeader += "[Authorization] Bearer ****\n";
                    }
                }
            }
            CustomLogUtils.logDebug("送信ヘッダ: " + sLastHeader);
            //送信失敗時はログを破棄する
            if (blocking && CustomLogUtils.isNotEmpty(accessToken) == false
                    && CustomLogUtils.isNotEmpty(this.accessToken) == false) {
                // Reached only when blocking is true and neither token is non-empty, regardless of
                // secure transport; result is still false, so sendBatch keeps the rows and no
                // listener is called.
                http.disconnect();
                CustomLogUtils.logDebug("ログアウト状態なのでログは送信されませんでした。");
                return result;
            }

            // The body goes out in one write; getResponseCode below then waits for and reads the
            // server's reply.
            OutputStream os = new BufferedOutputStream(http.getOutputStream());
            os.write(bytes);
            os.close();

            int status = getResponseCode(http);
            String allString = "";
            JSONObject para = new JSONObject();
            CustomLogUtils.logDebug("HTTPレスポンスステータス : " + Integer.toString(status));

            // 400未満の場合
            if (status < 400) {

                // Below 400, only 202 counts as success: a 200 or 204, for example, returns false
                // and the rows are kept.
                if (status != 202) {
                    CustomLogUtils.logError("リクエストに失敗しました");
                    success = false;
                }
                // result is set before the body is read, so if reading fails the status verdict is
                // still returned, but the listeners are not notified.
                result = success;

                // InputStreamを取得
                BufferedInputStream in = new BufferedInputStream(http.getInputStream());

                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] b = new byte[1024];
                int bytesRead = 0;
                while (true) {
                    if (-1 == (bytesRead = in.read(b))) {
                        break;
                    }
                    body.write(b, 0, bytesRead);
                }
                in.close();
                // toString decodes the body with the platform default charset.
                allString = body.toString();

                CustomLogUtils.logDebug("HTTPレスポンス内容 : " + allString);

                // ログ送信処理の結果を抽出
                para.put("status", Integer.toString(status));
                para.put("response", allString);

            } else {

                // 500以上の場合
                if (status >= 500) {
                    CustomLogUtils.logError("サーバーでエラーが発生しました");
                    success = false;
                } else {

                    // A status from 400 to 499 leaves success true, so postLogs returns true and
                    // sendBatch deletes rows the server rejected.
                    if (status >= 400) {
                        CustomLogUtils.logError("リクエストが不正です");

                    } else {
                        success = false;

                    }
                }
                result = success;

                // InputStreamを取得
                BufferedInputStream in = new BufferedInputStream(http.getErrorStream());

                // getErrorStream can return null when there is no error body; the first read then
                // fails and a catch below handles it, with result already set.
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] b = new byte[1024];
                int bytesRead = 0;
                while (true) {
                    if (-1 == (bytesRead = in.read(b))) {
                        break;
                    }
                    body.write(b, 0, bytesRead);
                }
                in.close();
                allString = body.toString();

                CustomLogUtils.logDebug("HTTPレスポンス内容 : " + allString);

                // ログ送信処理の結果を抽出
                para.put("status", Integer.toString(status));
                para.put("response", allString);
            }

            // para carries the status as a string, e.g. {"status":"202","response":"..."}, and is
            // passed on only after a response body was fully read.
            CustomLogUtils.logDebug("ログを送信したのでコールバックを行います");
            this.settings.notifyListeners(para);
            CustomLogUtils.logDebug("ログ送信処理実行終了 " + tstamp);

        } catch (UnknownHostException e) {
            // UnknownHostException, UnsupportedEncodingException and SSLException are IOException
            // subclasses, so Java requires them before the IOException catch for their own
            // messages to apply; each catch keeps result at whatever it was when the exception
            // occurred.
            CustomLogUtils.logError("CLBへのデータ送信に失敗しました。存在しないサーバーを指定しています。");
            CustomLogUtils.logError(CustomLogUtils.getStackTraceString(e));

        } catch (UnsupportedEncodingException e) {
            CustomLogUtils.logError("CLBへのデータ送信に失敗しました。サポートしていないエンコーディングが指定されました。");
            CustomLogUtils.logError(CustomLogUtils.getStackTraceString(e));

        } catch (SSLException e) {
            CustomLogUtils.logError("CLBへのデータ送信に失敗しました。SSL証明書が不正です。");
            CustomLogUtils.logError(CustomLogUtils.getStackTraceString(e));

        } catch (IOException e) {
            CustomLogUtils.logError("CLBへのデータ送信に失敗しました");
            CustomLogUtils.logError(CustomLogUtils.getStackTraceString(e));

        } catch (JSONException e) {
            CustomLogUtils.logError("CLBへのデータ送信に失敗しました");
            CustomLogUtils.logError(CustomLogUtils.getStackTraceString(e));
        } catch (Exception e) {
            CustomLogUtils.logError("CLBへのデータ送信に失敗しました");
            CustomLogUtils.logError(CustomLogUtils.getStackTraceString(e));
        } finally {
            if (http != null) {
                // Runs on every exit, including the logged-out early return, which has already
                // disconnected once.
                http.disconnect();
            }
        }

        return result;
    }

    /**
     * ログを圧縮する
     *
     * @param buf              ログ(byte)
     * @param compressionLevel 圧縮レベル
     * @return 圧縮したログ
     */
    public byte[] gzipCompress(final byte[] buf, final int compressionLevel) throws IOException {
        CustomLogUtils.logDebug(new StringBuilder().append("ログ圧縮レベル: ").append(Integer.toString(compressionLevel)).toString());
        // Sized to the input as a first guess; it grows if the gzip output turns out larger.
        ByteArrayOutputStream result = new ByteArrayOutputStream(buf.length);

        // ログを圧縮する
        GZIPOutputStream zos = new GZIPOutputStream(result) {
            {
                // This instance initializer runs after the GZIPOutputStream constructor has
                // written the header but before any data is deflated, so the level applies to all
                // of buf.
                this.def.setLevel(compressionLevel);
            }
        };

        zos.write(buf);
        // close finishes the deflate stream and writes the gzip trailer, which toByteArray needs
        // for a complete stream; closing the ByteArrayOutputStream has no effect.
        zos.close();
        result.close();

        return result.toByteArray();
    }

    /**
     * 送信先URL生成
     * - clSdk, clSdkv, clAid, clTs, clCmp, clEnc を付与
     *
     * @param compress 圧縮したかどうか
     * @param tstamp   タイムスタンプ
     * @return 送信先URL文字列
     */
    public String buildUrl(final boolean compress, final String tstamp) {
        StringBuilder url = new StringBuilder(256);

        // Protocol
        url.append(this.settings.secureTransport ? "https://" : "http://");

        // Host
        url.append(host);

        // Path
        url.append("/api/v1/clb");

        // Query param : clSdk
        url.append("?clSdk=");
        url.append("cl-android");

        // Query param : clSdkv
        url.append("&clSdkv=");
        url.append(sdkVersionParam);

        // Query param : clAid
        if (this.settings.context != null) {
            // clAid is left out entirely when there is no context, so the query goes straight from
            // clSdkv to clTs.
            url.append("&clAid=");
            url.append(this.settings.context.getPackageName());
        }

        // Query param : clTs
        url.append("&clTs=");
        url.append(tstamp);


        // Query param : clCmp
        url.append("&clCmp=");
        url.append(compress ? "1" : "0");

        // Query param : clEnc
        url.append("&clEnc=1");

        return url.toString();
    }

    /**
     * Kept as a separate public method, so a subclass can supply the status without a real
     * connection.
     */
    public int getResponseCode(HttpURLConnection http) throws IOException {
        return http.getResponseCode();
    }

    public final String contentType(boolean compress) {
        return compress ? "application/gzip" : "application/json";
    }

    /**
     * ACookieライブラリからACookie値を取得
     *
     * @return ACookie
     */
    public final String getAcookie() {
        String result = null;
        String errorMessage = "YJACookieLibraryクラスが見つかりません。ACookieは取得されません。";
        try {
            // クラスの読み込みを確認する
            Class<?> cookieLibrary = YJACookieLibrary.class;
            // getValue is looked up by reflection and invoked with a null target, so it has to be
            // static and return a String; the class literal above throws NoClassDefFoundError if
            // the library is absent at runtime, which the Throwable catch absorbs.
            Method getValue = cookieLibrary.getMethod("getValue");
            result = (String) getValue.invoke(null);
            // An empty value is reported as null, so postLogs sends no a-cookie header for it.
            if (result != null && result.isEmpty()) {
                return null;
            } else {
                return result;
            }
        } catch (Throwable error) {
            CustomLogUtils.logDebug("ACookie取得時に予期せぬエラーが発生しましたため、ACookieは取得されません。");
            errorMessage = CustomLogUtils.getStackTraceString(error);
        }

        CustomLogUtils.logDebug(errorMessage);
        // After any Throwable, result is still null, because it is assigned only once invoke and
        // the cast both succeed.
        return result;
    }

}
