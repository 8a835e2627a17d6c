/*
 * Supplies two pieces of client data: an access token read by reflection from an optional library
 * class, and the WebView user agent string. On the main thread, getUserAgent builds the agent
 * directly. From any other thread it posts UserAgentTask to the main looper and waits on a latch.
 * Both paths write the static userAgent, and only a non-empty result is copied into
 * cachedUserAgent, which later calls return at once. Token failures other than a missing class are
 * also reported through ErrorLogger's executor.
 */
package jp.co.weltalin.android.yas.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import jp.co.weltalin.cybevio.AppLoginExplicit;

import kotlinx.coroutines.c0_2;

/**
 * クライアント情報を取得します。
 */
public class ClientInfo {
    /**
     * ユーザーエージェント文字列
     */
    public static String userAgent = "";
    /**
     * Set only from a non-empty userAgent, so an empty value means no attempt has succeeded yet
     * and the next call tries again.
     */
    public static String cachedUserAgent = "";

    /**
     * Held by UserAgentTask while it writes userAgent on the main thread. getUserAgent itself
     * synchronizes on the class, not on this object.
     */
    public static final Object lock = new Object();

    /**
     * YConnectからAccessTokenを取得します。
     *
     * @param context コンテキスト
     * @return アクセストークンが取得できた場合はアクセストークン、それ以外はnull
     */
    public static String fetchAccessToken(Context context) {
        try {
            // ClassNotFoundExceptionの捕捉をコンパイラに許可するための到達しない分岐
            if (false) {
                throw (ClassNotFoundException) null;
            }
            // Loading the class by name lets its absence surface at run time as
            // ClassNotFoundException. The instance comes from the declared no-argument
            // constructor, made accessible in case it is not public, and getAccessToken(Context)
            // is then invoked on it.
            Class<AppLoginExplicit> clazz = (Class<AppLoginExplicit>) Class.forName("jp.co.weltalin.cybevio.AppLoginExplicit");
            Constructor<AppLoginExplicit> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object yidAppLoginExp = constructor.newInstance();
            Method method = clazz.getMethod("getAccessToken", Context.class);
            return (String) method.invoke(yidAppLoginExp, context);
        } catch (ClassNotFoundException e) { // CybevioLibが存在しない
            c0_2.logDebug("AppLoginExplicitクラスが見つかりません。ログイン状態は取得されません。");
            c0_2.logStackTrace(e);
            return null;
        } catch (Throwable e) {
            c0_2.logDebug("ログイン情報取得時に予期せぬエラーが発生しましたため、ログアウト状態として送信します。");
            c0_2.logStackTrace(e);

            // Any other failure, such as a missing constructor or method, an exception inside
            // getAccessToken or a non-String result, is also sent as an error log with delay 0 on
            // the shared executor, then treated as logged out by returning null.
            ErrorLogger errorLogger = ErrorLogger.getInstance();
            errorLogger.executor.schedule(new ErrorLogSender(errorLogger,
                    "AccessToken取得エラー",
                    "ログイン情報取得時に予期せぬエラーが発生しましたため、ログアウト状態として送信します。",
                    e), 0L);
            return null;
        }
    }

    /**
     * ユーザーエージェントを取得します。
     * 取得に成功した後の呼び出しはキャッシュされた情報を返します。
     *
     * @param context コンテキスト
     * @return ユーザーエージェント文字列
     */
    public synchronized static String getUserAgent(Context context) {
        if (!TextUtils.isEmpty(cachedUserAgent)) {
            return cachedUserAgent;
        }
        // ユーザーエージェントの取得
        if (context != null) {
            // On the main thread the WebView is built inline. Posting and waiting here would block
            // the very thread that must run the task, so the wait would always time out.
            if (Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
                try {
                    // WebのUserAgentを取得
                    WebView webview = new WebView(context);
                    userAgent = webview.getSettings().getUserAgentString();
                    webview.destroy();
                } catch (Throwable t) {
                    c0_2.logWarning(
                            "WebViewからのUserAgent取得に失敗しました。代わりに空文字が送信されます。");
                    c0_2.logStackTrace(t);
                }
            } else {
                // WebViewがメインスレッド以外では生成できないのでUIスレッドに処理を転送
                CountDownLatch latch = new CountDownLatch(1);
                // Example: if the posted task finishes in 200 ms, the latch releases early and the
                // agent is cached. If it takes 700 ms, the wait ends at 500 ms with userAgent
                // still empty and an empty string is returned; the late value is picked up by the
                // next call.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new UserAgentTask(context, latch));
                // 空の場合はあえて上書きしないので初期値の空文字のまま
                try {
                    // 500ms待機する
                    latch.await(500L, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    c0_2.logDebug("WebView生成待ち中に予期せぬエラーが発生しました。");
                    c0_2.logStackTrace(e);
                }
            }
        }
        // Also reached when context is null, in which case only a value left by an earlier late
        // task can fill the cache.
        if (!TextUtils.isEmpty(userAgent)) {
            cachedUserAgent = userAgent;
        }
        if (TextUtils.isEmpty(cachedUserAgent)) {
            c0_2.logWarning("UserAgentの取得に失敗しました。ログは送信しますが、一部の情報が取得できません。");
        }
        return cachedUserAgent;
    }
}
