/*
 * Static helpers for the logging SDK: console output gated by the config's consoleLog flag,
 * exception reporting as a shortened event, a cached User-Agent string, and handling of the
 * app-shared ID (B cookie). setupBCookie drives the ID path. It scans packages signed with the
 * same certificate and asks each one's content provider for its ID. It saves the oldest ID found
 * in another app into preferences, then loads the saved value into sharedBCookie. Failing that, it
 * promotes the app's own ID, or registers a listener and creates an EICookie. The logging,
 * User-Agent and ID helpers depend on CustomLogConfig.getInstance().
 */
package jp.co.weltalin.android.customlog;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.WebSettings;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;
import java.util.regex.Pattern;

import com.quabevik.aqua.launcher.miffy.SharedCookieBucketListener;

import jp.co.weltalin.customlogpv.YJPvLibrary;
import jp.co.weltalin.cybevio.AppLoginExplicit;

public class CustomLogUtils {

    /**
     * In-memory copy of the app-shared ID. setupBCookie clears it, loadSharedBCookie refills it
     * from preferences, and getBCookieParams sends it under "B" when set.
     */
    public static String sharedBCookie = null;
    /**
     * Full User-Agent built once by getUserAgent, including the custom suffix and SDK version;
     * once set it is returned unchanged.
     */
    public static String userAgent = null;
    /**
     * WebView default User-Agent, cached apart from userAgent; it stays null if the WebSettings
     * lookup throws, which sends getUserAgent to buildUserAgent instead.
     */
    public static String defaultUserAgent = null;

    /**
     * Error category whose toString gives the bracketed prefix that logSdkError puts first.
     */
    public enum SdkErrorType {
        USAGE , //SDK利用方法不正
        ;
        @Override
        public String toString() {
            switch (this) {
                case USAGE:
                    return "[SDK利用方法エラー]";
                default:
                    return "";
            }
        }
    }

    //SDK初期化時のstage
    public enum InitStage {
        CONFIG, //初期設定
        ORDER , //メソッド実行順序
        MSTPARAM , //必須パラメータ
        PRMCONTEXT, //パラメータフォーマット
        ;

        @Override
        public String toString() {
            switch (this) {
                case CONFIG:
                    return "[初期設定]";
                case ORDER:
                    return "[メソッド実行順序]";
                case MSTPARAM:
                    return "[必須パラメータ]";
                case PRMCONTEXT:
                    return "[パラメータフォーマット]";
                default:
                    return "";
            }
        }
    }

    /*
     * 例外報告処理
     */
    public static void reportException(String method, Throwable ex) {
        // The full trace goes to the console first. A shortened copy is then sent as a
        // "customlogger_exception" event, with the method name under "_err_mtd" and the trace
        // under "_err_st".
        try {
            String stackTraceStr = CustomLogUtils.getStackTraceString(ex);
            CustomLogUtils.logError("StackTrace MethodName : " + method);
            CustomLogUtils.logError(stackTraceStr);

            if (stackTraceStr == null) {
                stackTraceStr = "";
            }
            // Tabs become spaces and lines are joined with "|", so the trace fits into one event
            // value.
            stackTraceStr = stackTraceStr.replaceAll("\t", " ");
            String[] stackTraceLines = stackTraceStr.split("\n");
            if (stackTraceLines != null) {
                StringBuilder stStr = new StringBuilder();
                int len = 0;
                // At most 10 lines are kept, and the loop stops after the line that pushes the
                // running length (each line plus one for the separator) past 1000, so that line is
                // still included. With 400-character lines the counter reads 401, 802, 1203, and
                // three lines are sent.
                for (int idx = 0; (idx < 10 && idx < stackTraceLines.length); idx++) {
                    stStr.append(stackTraceLines[idx]).append("|");
                    len += stackTraceLines[idx].length() + 1;
                    if (len > 1000) { // 最大10行、約1000文字までに制限する
                        break;
                    }
                }
                stackTraceStr = stStr.toString();
            }
            // The event is sent only when a logger instance exists; without one the trace reaches
            // the console only.
            CustomLogger customLogger = CustomLogger.getInstance();
            if (customLogger != null) {
                CustomLogPageData exData = new CustomLogPageData();
                exData._put("_err_mtd", method);
                exData._put("_err_st", stackTraceStr);
                customLogger.logEvent("customlogger_exception", 2080370568L,
                        exData);
            }
        } catch (Exception errLog) {
            // A failure while reporting is printed and swallowed, so callers never get an
            // exception from this method.
            errLog.printStackTrace();
        }
    }


    /**
     * 初期化処理中のSDKエラーをコンソールに出力します。ログ送信は行いません。
     *
     * @param errorType  エラーの種類
     * @param stage 初期化フェーズのステージ
     * @param errorMessage エラーメッセージ
     */
    public static void logSdkError(SdkErrorType errorType, InitStage stage, String errorMessage) {
        // Nothing is printed when consoleLog is off. For USAGE, ORDER and "x" the output is
        // "[SDK利用方法エラー] [メソッド実行順序] x".
        if (!CustomLogConfig.getInstance().consoleLog) {
            return;
        }

        String buffer = errorType.toString()
                + " "
                + stage.toString()
                + " "
                + errorMessage;
        Log.e("CustomLogger", buffer);
    }

    public static void setupBCookie(final Context context) {
        synchronized (CustomLogUtils.class) {
            // The field is cleared so it is reread after syncing. syncSharedBCookie only writes
            // preferences, so the field is refilled by loadSharedBCookie below, which reads
            // through the config's context.
            sharedBCookie = null;
            // パッケージ間同一Cookieの取得
            synchronized (CustomLogUtils.class) {
                // Saves the oldest ID held by a same-signature app into this app's preferences,
                // but only when another app holds an older one.
                CustomLogUtils.syncSharedBCookie(context,
                        CustomLogUtils.getSameSignaturePackages(context));
            }
            if (sharedBCookie == null) {
                // 保存済みのApp共通IDを読み込む
                loadSharedBCookie();
            }
            if (sharedBCookie == null) {
                String appId = null;
                // SharedPreferencesからAppIdを取得し、値とタイムスタンプを仮のApp共通IDとしてセットする
                appId = YJPvLibrary
                        .getInstance()
                        .getBCookieFromPreferences(context);
                // Promoting the app's own B cookie with the current time writes preferences only.
                // sharedBCookie stays null here and is loaded later, for example by
                // getBCookieParams.
                if (appId != null) {
                    // 現在時刻をタイムスタンプとしてApp共通IDに保存
                    long timestamp = System.currentTimeMillis();
                    YJPvLibrary.getInstance().setSharedBCookieToPreferences(context, appId, timestamp);
                    logDebug("The AppId has been saved as AppSharedId: " + appId
                            + " Timestamp: " + timestamp);
                } else {
                    // App共通IDの取得を受け取るリスナーを登録
                    YJPvLibrary.getInstance().setYJPvSharedBCookieListener(new SharedCookieBucketListener(context));
                    // Objects.requireNonNull throws NullPointerException when no config instance
                    // is returned, before any EICookie is created.
                    Objects.requireNonNull(CustomLogConfig.getInstance());
                    // EICookieを生成して保持する
                    CustomLogEICookieManager eiCookieManager = new CustomLogEICookieManager(context);
                    // The EICookie is created only once; an existing one is kept.
                    if (eiCookieManager.getEICookie() == null) {
                        eiCookieManager.generateEICookie();
                    }
                }
            }
        }
    }

    /**
     * デバッグログを出力する
     *
     * @param msg
     */
    public static void logDebug(String msg) {
        //コンソールログ出力設定がfalseの場合ログを出力しない
        if (!CustomLogConfig.getInstance().consoleLog) {
            return;
        }
        Log.d("CustomLogger", msg);
    }

    /**
     * エラーログを出力する
     *
     * @param msg
     */
    public static void logError(String msg) {
        //コンソールログ出力設定がfalseの場合ログを出力しない
        if (!CustomLogConfig.getInstance().consoleLog) {
            return;
        }
        Log.e("CustomLogger", msg);
    }

    /*
     * アプリやOSバージョンなど、実行環境を含むユーザエージェントの取得
     *
     * @return String ユーザエージェント
     */
    public synchronized static String getUserAgent() {
        /*
         * 一度作成したものはキャッシュを返す
         */
        if (userAgent != null) {
            // The first result is reused, so later changes to customUserAgent or to the default
            // User-Agent are not picked up.
            return userAgent;
        }

        /*
         * デフォルトのユーザーエージェントを取得（キャッシュがあれば、それを使用）
         */
        if (CustomLogUtils.defaultUserAgent == null) {
            try {
                CustomLogUtils.defaultUserAgent = WebSettings
                        .getDefaultUserAgent(CustomLogConfig.getInstance().context);
            } catch (Throwable e) {
                CustomLogUtils.logError(CustomLogUtils.getStackTraceString(e));
            }
        }

        /*
         * デフォルトのユーザーエージェントの取得に成功した場合、それを使用する
         */
        if (CustomLogUtils.defaultUserAgent != null) {
            CustomLogUtils.userAgent = CustomLogUtils.defaultUserAgent;

        } else {

            /*
             * ユーザーエージェントを構築
             * フォーマット例：
             * Mozilla/5.0 (Linux; U; Android 2.3.3; ja-jp; SonyEricssonSO-01C Build/S1000)
             */
            CustomLogUtils.userAgent = CustomLogUtils.buildUserAgent();
        }
        // カスタムデータ追加
        if (CustomLogUtils.isNotEmpty(CustomLogConfig.getInstance().customUserAgent)) {
            // A non-empty customUserAgent is appended after one space, and the SDK tag always
            // comes last, e.g. "<default> MyApp CustomLogger/<version>".
            String customUserAgent = CustomLogConfig.getInstance().customUserAgent;
            customUserAgent = " " + customUserAgent;
            CustomLogUtils.userAgent = CustomLogUtils.userAgent + customUserAgent;
        }

        // CustomLogger情報追加
        CustomLogUtils.userAgent = CustomLogUtils.userAgent + " CustomLogger/" + CustomLogger.getSdkVersion();

        return CustomLogUtils.userAgent;
    }

    /**
     * @param context
     * SharedPreferencesに保存されたインストール時間を取得する。未保存の場合は0を返す。
     * @return インストール時間
     */
    public static long getInstallTime(Context context) {
        if (context == null) {
            return 0L;
        }
        long res = 0L;
        // The value is read as a long under "time". UserCountEventTask multiplies it by 1000
        // before making a Date, so it treats the value as seconds.
        SharedPreferences pref = context.getSharedPreferences("YSSensInstallEvent",
                android.content.Context.MODE_PRIVATE);
        res = pref.getLong("time", 0L);
        return res;
    }

    /**
     * スタックトレースから表記文字列に変換する
     *
     * @param e
     * @return
     */
    public static String getStackTraceString(Throwable e) {
        String ret = "";

        // Prints the trace into an in-memory writer. A null throwable raises a
        // NullPointerException that is caught here, and the empty string is then returned.
        try {
            final StringWriter writer = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(writer);
            e.printStackTrace(printWriter);
            printWriter.flush();
            ret = writer.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return ret;
    }

    /**
     * コレクションの値を文字列結合します。
     *
     * @param values 文字列結合したコレクション
     * @param delimiter
     * @return 文字列結合した文字列。値が一つもなければ空文字
     */
    public static String joinValues(Collection<?> values, final char delimiter) {
        if (values == null) {
            return "";
        }

        StringBuilder value = new StringBuilder("");

        // The delimiter goes only between elements. ["a","b","c"] with ',' gives "a,b,c", one
        // element gives just that element, and an empty collection gives "".
        final int size = values.size();
        int numValue = 0;
        for (Object object : values) {
            value.append(object.toString());
            if (++numValue < size) {
                value.append(delimiter);
            }
        }
        return value.toString();
    }

    /**
     * 同じ証明書で署名されたアプリのパッケージ名のリストを取得する
     *
     * @param context
     * @return 同じ証明書によって署名されたアプリのパッケージ名のリスト 取得に失敗した場合は空のリストを返す。
     */
    public static List<String> getSameSignaturePackages(final Context context) {
        // Only the first signature of each package is compared. The own package matches itself and
        // is included. A package whose lookup throws is skipped; other exceptions end the scan and
        // return the packages accepted so far.
        final ArrayList<String> accepted = new ArrayList<>();
        try {
            PackageManager pm = context.getPackageManager();
            List<ApplicationInfo> apis = pm.getInstalledApplications(PackageManager.GET_META_DATA);
            // GET_SIGNATURES is needed for the signatures array to be filled in; the installed-app
            // list only supplies package names.
            PackageInfo selfPackageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            final String selfSignature = selfPackageInfo.signatures[0].toCharsString();

            for (ApplicationInfo api : apis) {
                String parentPackage = api.packageName;
                try {
                    final PackageInfo packageInfo = pm.getPackageInfo(parentPackage, PackageManager.GET_SIGNATURES);
                    final String signature = packageInfo.signatures[0].toCharsString();
                    if (selfSignature.equals(signature)) {
                        accepted.add(parentPackage);
                    }
                } catch (Exception e) {
                    continue;
                }
            }
        } catch (Exception e) {
        }

        return accepted;
    }

    /**
     * 同一証明書のアプリからbcookieを検索して、最も古いbcookieを保存する
     *
     * @param packages 確認するパッケージ名のリスト
     */
    public synchronized static void syncSharedBCookie(final Context context, final List<String> packages) {
        final String[] COLUMNS = new String[] {
                "app_shared_id", "timestamp"};

        final String selfPackage = context.getPackageName();

        // The search starts from this app's own saved ID and timestamp. Another app wins only with
        // an older nonzero timestamp, or with the same timestamp and a package name that sorts
        // first.
        String oldestBcookie = YJPvLibrary.getInstance().getSharedBCookieFromPreferences(context);
        long oldestTimestamp = YJPvLibrary.getInstance().getSharedBCookieTimestampFromPreferences(context);
        String oldestPackage = selfPackage;

        for (String targetPackage : packages) {
            if (targetPackage.equals(selfPackage)) {
                continue;
            }
            // Each same-signature app is queried through its content provider at
            // "<package>.appsharedidprovider" for the app_shared_id and timestamp columns; a null
            // cursor is skipped.
            Uri uri = Uri.parse("content://" + targetPackage + ".appsharedidprovider/appsharedid");

            // try-with-resources closes the cursor even when reading a row throws.
            try (Cursor cursor = context.getContentResolver().query(uri, COLUMNS, null, null, null)) {
                if (cursor == null) {
                    continue;
                }

                cursor.moveToFirst();
                do {
                    final String id = cursor.getString(cursor.getColumnIndex(COLUMNS[0]));
                    final long t = cursor.getLong(cursor.getColumnIndex(COLUMNS[1]));
                    // Rows without an ID or with timestamp 0 are ignored. continue inside a
                    // do-while jumps to moveToNext, so the next row is still read.
                    if (id == null || t == 0) {
                        continue;
                    }
                    CustomLogUtils.logDebug("AppSharedId of another app found. (" + targetPackage + "): " + id + " Timestamp: " + t);
                    // A saved timestamp of 0 counts as none, so the first valid row wins. Trace:
                    // own 500, then package "b" at 300 replaces it, then package "a" at 300 ties
                    // and replaces "b" because "a" sorts first, so a's ID is saved with 300.
                    if (t < oldestTimestamp || oldestTimestamp == 0 || (t == oldestTimestamp && targetPackage.compareTo(oldestPackage) < 0)) {
                        oldestTimestamp = t;
                        oldestBcookie = id;
                        oldestPackage = targetPackage;
                    }
                } while (cursor.moveToNext());
            } catch (SecurityException e) {
                // A SecurityException is logged as a different-signature app, other failures get
                // their own message, and in both cases the scan continues with the next package.
                CustomLogUtils.logDebug("Accessed the app with different signature.(" + targetPackage + ")");
            } catch (Exception e) {
                CustomLogUtils.logDebug("Failed to retrieve AppSharedId from another app.(" + targetPackage + ")");
            }
        }
        // Preferences are written only when the winner came from another app; otherwise the own
        // saved value is left untouched.
        if (!oldestPackage.equals(selfPackage)) {
            YJPvLibrary.getInstance().setSharedBCookieToPreferences(context, oldestBcookie, oldestTimestamp);
            CustomLogUtils.logDebug("Saved AppSharedId retrieved from another app.(" + oldestPackage + "): " + oldestBcookie
                    + " Timestamp: " + oldestTimestamp);
        }
    }

    public static boolean isValidDate(String targetDate, String format) {
        // A null or empty date counts as valid. Otherwise its length must equal the pattern's
        // length, so with "yyyyMMdd" a 7-character string fails before parsing. Strict parsing
        // rejects values such as month 13.
        if (isNotEmpty(targetDate)) {
            if (targetDate.length() != format.length()) {
                return false;
            }
            try {
                DateFormat sdf = new SimpleDateFormat(format, java.util.Locale.getDefault());
                sdf.setLenient(false);
                sdf.parse(targetDate);
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    public static String buildUserAgent() {
        // Builds e.g. "Mozilla/5.0 (Linux; U; Android <release>; ja-jp; <model> Build/<id>)" from
        // Build fields and the default locale, with language and country lowercased. Any exception
        // is logged and yields "".
        try {
            StringBuffer aBuff = new StringBuffer();
            /*
             * Androidのバージョン（取得できない場合は1.0）
             */
            aBuff.append(Build.VERSION.RELEASE.length() > 0 ? Build.VERSION.RELEASE : "1.0");
            aBuff.append("; ");

            /*
             * 言語コードと国コード（例：ja-jp）
             */
            Locale currentLocale = java.util.Locale.getDefault();
            String currentLanguage = currentLocale.getLanguage();
            if (currentLanguage != null) {
                aBuff.append(currentLanguage.toLowerCase());
                String currentCountry = currentLocale.getCountry();
                if (currentCountry != null) {
                    aBuff.append("-").append(currentCountry.toLowerCase());
                }
            } else {
                aBuff.append("ja-jp");
            }

            /*
             * 端末のモデル名
             */
            if (Build.MODEL.length() > 0) {
                aBuff.append("; ").append(Build.MODEL);
            }

            /*
             * ビルドID
             */
            if (Build.ID.length() > 0) {
                aBuff.append(" Build/").append(Build.ID);
            }

            return String.format("Mozilla/5.0 (Linux; U; Android %s)", aBuff);
        } catch (Exception e) {
            CustomLogUtils.logError(CustomLogUtils.getStackTraceString(e));
        }
        return "";
    }

    public static boolean isNotEmpty(String val) {
        return val != null && !val.equals("");
    }

    /**
     * Returns "" when the CybeVio SDK classes are absent or the call throws.
     */
    public static String getAccessToken2() {
        try {
            //try to use CybevioSDK
            return AppLoginExplicit.getInstance().getAccessToken(CustomLogConfig.getInstance().context);
        }
        catch (Exception ne) {
            logError("appContext is null");
        }
        catch(NoClassDefFoundError e) {
            logError("CybeVioSDK does not exist");
        }

        return "";
    }

    public static HashMap<String, String> getBCookieParams() {
        // Returns a map with the single key "B" when a shared ID is known, reading it from
        // preferences if the field is empty; otherwise the map is empty.
        HashMap<String, String> returnVal = new HashMap<>();
        if (sharedBCookie == null) {
            loadSharedBCookie();
        }
        if (sharedBCookie != null) {
            returnVal.put("B", sharedBCookie);
        }
        return returnVal;
    }

    public synchronized static void ensureSharedBCookie(Context context) {
        // When an ID is already in preferences, it is copied into the app's own B cookie and no
        // cross-app scan is done; otherwise the full setupBCookie path runs.
        String bSharedId = YJPvLibrary.getInstance().getSharedBCookieFromPreferences(context);
        if (bSharedId == null) {
            setupBCookie(context);
        } else {
            YJPvLibrary.getInstance().copySharedBCookieToAppBCookie(context);
            CustomLogUtils.logDebug("AppSharedId is already saved.: " + bSharedId);
        }
    }

    public static boolean isBinaryString(String code) {
        // Null and empty count as binary. The anchored pattern makes find match the whole string,
        // so "0101" passes and "012" fails.
        if (code == null || code.equals("")) {
            return true;
        }
        return Pattern.compile("^[01]*$").matcher(code).find();
    }

    public static String getTimeZoneOffset() {
        Date now = new Date() ;
        int nowOffset = TimeZone.getDefault().getOffset(now.getTime()) ;
        // The offset in milliseconds divided by 36000 gives hundredths of an hour; this is
        // rounded, then divided by 100. UTC+9 is 32,400,000 ms, giving 900 and "9.00"; UTC+5:30 is
        // 19,800,000 ms, giving 550 and "5.50". The offset is for the current instant, so daylight
        // saving is included.
        double tzfDeffIndex = Math.round(nowOffset / 36000.0) / 100.0 ;
        return String.format("%.2f", tzfDeffIndex);
    }

    public static void loadSharedBCookie() {
        // The read is skipped only when both sharedBCookie and userAgent are already set.
        // Otherwise the field is reread from preferences through the config's context and takes
        // whatever value is stored there.
        if (sharedBCookie != null && userAgent != null) {
            return;
        }
        try {
            sharedBCookie = YJPvLibrary.getInstance().getSharedBCookieFromPreferences(CustomLogConfig.getInstance().context);
        } catch (Exception e) {
            CustomLogUtils.logError(CustomLogUtils.getStackTraceString(e));
        }
    }
}
