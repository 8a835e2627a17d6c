/*
 * Clears the session either directly or through an off-screen WebView. With unit set, cookies are
 * removed and success is reported at once. Otherwise the WebView loads the logout URL and several
 * outcomes race: reaching the done page reports success, and a main-frame, legacy or SSL error
 * reports failure. A 3 s timeout decides the result from whether a login cookie remains. A shared
 * LoginState flag lets only the first outcome report, and each path then posts the WebView's
 * destruction to the same Handler.
 */
package app.logout;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.util3.CommonUtils2;

import jp.co.weltalin.cybevio.YJLoginManager;

/**
 * Logs out by loading a logout page in an off-screen WebView and reports the result through
 * LogoutResultListener.
 */
public final class YahooLoginHelper {

    /**
     * The no-argument Handler created below binds to the calling thread's Looper, so this must be
     * called on a thread that has one, normally the main thread. The listener may be null.
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static void openLogin(Context context, LogoutResultListener listener, boolean unit) {
        if (unit) {
            CookieManager.getInstance().removeAllCookies(null);
            CommonUtils2.flushCookies();

            if (listener != null) {
                listener.onSuccess();
            }
            return;
        }

        // A mutable holder is needed because the anonymous callbacks can only capture effectively
        // final locals, yet all of them must read and set the same finished flag.
        LoginState state = new LoginState();
        state.finished = false;

        // Web View
        WebView webView = new WebView(context);

        CommonUtils2.enableThirdPartyCookies(webView, true);

        // タイマー設定
        webView.resumeTimers();

        // キャッシュ消去
        webView.clearCache(true);

        // Chrome Client
        webView.setWebChromeClient(new WebChromeClient());

        // JavaScript有効化
        webView.getSettings().setJavaScriptEnabled(true);

        Handler handler = new Handler();

        // Calback
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Prevents a second report when a page or error callback has already finished the
                // attempt.
                if (!state.finished) {
                    state.finished = true;

                    // Stop Loading
                    webView.stopLoading();

                    int loginManagerCode = YJLoginManager.defaultCode;

                    // ログイン結果
                    boolean isLoggedIn = CommonUtils2.hasLoginCookie(context);
                    // A login cookie that survives until the timeout means the logout did not take
                    // effect, so it is reported as a failure.
                    if (isLoggedIn) {
                        if (listener != null) {
                            listener.onFailure();
                        }
                    }
                    else {
                        if (listener != null) {
                            listener.onSuccess();
                        }
                    }

                    // Commit
                    CommonUtils2.flushCookies();
                    destroyLater(handler, webView);
                }
            }
        };

        // タイムアウト処理
        // If the done page is not reached within 3 s, the runnable decides the result from
        // cookies.
        final long millis = 3000L; // ミリ秒
        handler.postDelayed(runnable, millis);

        // Client
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap icon) {
                // The done page is watched both here and in shouldOverrideUrlLoading, since either
                // may see it first. The finished flag stops the second one from reporting again.
                if (url.startsWith("https://m.weltalin.co.jp/done")) {
                    if (!state.finished) {
                        // Cancelling the timeout stops the cookie check from sending a second
                        // result.
                        handler.removeCallbacks(runnable); // Stop Callback

                        state.finished = true;
                        if (listener != null) {
                            listener.onSuccess();
                        }

                        // Commit
                        CommonUtils2.flushCookies();
                        destroyLater(handler, webView);
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Any error from this overload ends the attempt as a failure, without the
                // main-frame filter used by the newer overload.
                if (state.finished) {
                    return;
                }
                state.finished = true;
                handler.removeCallbacks(runnable); // Stop Callback

                if (listener != null) {
                    listener.onFailure();
                }
                destroyLater(handler, webView);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler errorHandler, SslError error) {
                if (state.finished) {
                    return;
                }
                // An SSL error ends the attempt as a failure, the same way a load error does.
                state.finished = true;
                handler.removeCallbacks(runnable); // Stop Callback

                if (listener != null) {
                    listener.onFailure();
                }
                destroyLater(handler, webView);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("https://m.weltalin.co.jp/done")) {
                    if (!state.finished) {
                        handler.removeCallbacks(runnable); // Stop Callback

                        state.finished = true;
                        if (listener != null) {
                            listener.onSuccess();
                        }

                        // Commit
                        CommonUtils2.flushCookies();
                        destroyLater(handler, webView);
                    }
                }

                // Returning the super result lets the WebView keep loading the URL itself.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors on subresources are ignored; only a failing main page ends the attempt.
                if (!request.isForMainFrame()) {
                    return;
                }

                if (state.finished) {
                    return;
                }
                state.finished = true;
                handler.removeCallbacks(runnable); // Stop Callback

                if (listener != null) {
                    listener.onFailure();
                }
                destroyLater(handler, webView);
            }

            @TargetApi(21)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The request is turned into its URL string so that both overloads share one
                // detection path.
                String urlStrValue = request.getUrl().toString();
                return shouldOverrideUrlLoading(view, urlStrValue);
            }
        });

        // Logout URL
        Uri parsedLogoutUrl = Uri.parse("https://login.weltalin.co.jp");

        // ログアウトURL
        Uri.Builder builder = new Uri.Builder();
        // Only the scheme and authority come from the base address. The path and query are set
        // here, adding the client id from YJLoginManager plus the logout and .direct flags.
        builder.scheme(parsedLogoutUrl.getScheme());
        builder.authority(parsedLogoutUrl.getAuthority());
        builder.path("config/login");
        builder.appendQueryParameter(".src", "cybevio");
        builder.appendQueryParameter("ckey", YJLoginManager.getInstance().getClientId());
        builder.appendQueryParameter("logout", "1");
        builder.appendQueryParameter(".direct", "1");

        // ブラウザ表示
        webView.loadUrl(builder.build().toString());
    }

    /**
     * Posting to the Handler delays destroy until the current WebView callback has returned.
     */
    private static void destroyLater(Handler handler, final WebView webView) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                webView.destroy();
            }
        });
    }

    /**
     * Holds the per-attempt flag, which is set to true by whichever outcome reports first.
     */
    public static class LoginState {
        public boolean finished;
    }
}
