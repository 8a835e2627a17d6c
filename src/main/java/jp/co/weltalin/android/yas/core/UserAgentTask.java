/*
 * Runs on the main thread, posted by ClientInfo.getUserAgent, to build a WebView, store its user
 * agent in ClientInfo.userAgent under ClientInfo.lock, and destroy it.
 */
package jp.co.weltalin.android.yas.core;

import android.content.Context;
import android.webkit.WebView;

import java.util.concurrent.CountDownLatch;

import kotlinx.coroutines.c0_2;

public class UserAgentTask implements Runnable {
    public final Context context;
    public final CountDownLatch latch;

    public UserAgentTask(Context context, CountDownLatch latch) {
        this.context = context;
        this.latch = latch;
    }

    @Override
    public void run() {
        try {
            synchronized (ClientInfo.lock) {
                WebView webview = new WebView(context);
                ClientInfo.userAgent = webview.getSettings().getUserAgentString();
                webview.destroy();
            }
        } catch (Throwable t) {
            c0_2.logWarning(
                    "WebViewからのUserAgent取得に失敗しました。代わりに空文字が送信されます。");
            c0_2.logStackTrace(t);
        } finally {
            // Counted down even on failure, so the waiting caller wakes at once instead of sitting
            // out its 500 ms timeout.
            latch.countDown();
        }
    }
}
