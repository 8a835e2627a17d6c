/*
 * Holds process-wide error-reporting state: a lazily created singleton with a serial executor,
 * plus the app name, app version and device class placed in each report URL. buildLogUrl turns one
 * throwable plus these fields into a query URL whose text values are each encoded with Uri.encode,
 * and ErrorLogSender requests that URL.
 */
package jp.co.weltalin.android.yas.core;

import android.net.Uri;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Objects;

/**
 * エラーを送信するクラス
 */
public class ErrorLogger {
    public static ErrorLogger instance;

    /**
     * Executor shared with ClientInfo, which schedules ErrorLogSender tasks on it.
     */
    public SerialExecutor executor = new SerialExecutor();
    /**
     * Nothing here sets these three fields; while empty they are sent as empty query parameters.
     */
    public String appName = "";
    public String appVersion = "";
    public String deviceClass = "";

    /**
     * シングルトンなインスタンスを取得します。
     *
     * @return インスタンス
     */
    public synchronized static ErrorLogger getInstance() {
        if (instance == null) {
            instance = new ErrorLogger();
        }
        return instance;
    }

    public static String buildLogUrl(
            final ErrorLogger instance,
            final String name,
            final String message,
            final Throwable error) {
        Objects.requireNonNull(instance);
        StringBuilder sb = new StringBuilder();
        sb.append("https://logger.example/api/v1/clear.gif?");
        sb.append("tk=").append(Uri.encode("YOUR_SITE_TOKEN"));
        sb.append("&p=").append(Uri.encode("ds_logger"));
        sb.append("&d=").append(Uri.encode("ya_android_error"));
        sb.append("&name=").append(Uri.encode(name));
        sb.append("&message=").append(Uri.encode(message));
        sb.append("&stack=");
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        // The full printed trace, including causes, is sent as the stack parameter. Class, method
        // and line below come from the top frame alone, and a trace with fewer than two frames
        // sends Unknown, Unknown and 0 instead.
        error.printStackTrace(printWriter);
        printWriter.flush();
        sb.append(Uri.encode(stringWriter.toString()));
        sb.append("&class=").append(Uri.encode(
                error.getStackTrace().length < 2 ? "Unknown" : error.getStackTrace()[0].getClassName()
        ));
        sb.append("&method=").append(Uri.encode(
                (error.getStackTrace().length < 2 ? "Unknown" : error.getStackTrace()[0].getMethodName())
        ));
        sb.append("&line=").append(error.getStackTrace().length < 2 ? 0L : error.getStackTrace()[0].getLineNumber());
        sb.append("&ts=").append(System.currentTimeMillis());
        sb.append("&apn=").append(Uri.encode(instance.appName));
        sb.append("&avn=").append(Uri.encode(instance.appVersion));
        sb.append("&os=").append(Uri.encode("Android"));
        sb.append("&osv=").append(Uri.encode(Build.VERSION.RELEASE));
        sb.append("&dc=").append(Uri.encode(instance.deviceClass));
        sb.append("&mdi=").append(Uri.encode(Build.MODEL));
        sb.append("&clv=").append(Uri.encode("1.8.0"));
        return sb.toString();
    }
}
