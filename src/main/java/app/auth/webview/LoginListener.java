package app.auth.webview;

import java.util.EventListener;

/**
 * WebView内でのログイン・認可処理終了を受け取るリスナです。
 */
public interface LoginListener extends EventListener {
}
