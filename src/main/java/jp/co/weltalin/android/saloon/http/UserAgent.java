/*
 * Caches the default WebView user-agent string in a static field. The string is created on the
 * first call and reused by later calls. get is synchronized, so concurrent first calls build it
 * only once.
 */
package jp.co.weltalin.android.saloon.http;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.WebView;

/**
 * UserAgentはAPI通信モジュールで利用するUserAgent文字列を提供するためのクラス。
 * UserAgent文字列は静的に保存し、再利用する。
 */
public class UserAgent {

    /**
     * Shared by all callers; stays null until the first get.
     */
    private static String sUserAgentString;

    private UserAgent() {
        // do nothing.
    }

    /**
     * アプリケーションのUserAgentヘッダーを取得する。
     * 
     * @param context アプリケーションコンテキスト
     * @return String HTTPのUserAgentヘッダー
     * @throw IllegalArgumentException コンテキストがnullの場合
     */
    public static synchronized String get(Context context) {
        if (context == null)
            throw new IllegalArgumentException("Context must not be null");

        // The value is rebuilt whenever it is empty, so an empty WebView string causes a new
        // WebView on every call.
        if (TextUtils.isEmpty(sUserAgentString))
            update(context);

        return sUserAgentString;
    }

    private static void update(Context context) {
        final WebView webView = new WebView(context);
        sUserAgentString = webView.getSettings().getUserAgentString();
        // Releases the temporary WebView once its string has been read.
        webView.destroy();
    }
}
