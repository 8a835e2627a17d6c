package jp.co.weltalin.android.customlog;

import android.webkit.CookieManager;

/**
 * Mirrors the A-Cookie into the WebView cookie store (ACookieManager, CookieManager2): a() sets a
 * cookie for a URL, b() removes one by name, domain and path by setting it expired.
 */
public final class k_2 {

    public void a(String url, String cookie) {
        CookieManager manager = CookieManager.getInstance();
        manager.setCookie(url, cookie);
        manager.flush();
    }

    public void b(String url, String name, String domain, String path) {
        CookieManager manager = CookieManager.getInstance();
        manager.setCookie(url, name + "=; Domain=" + domain + "; Path=" + path + "; Expires=Thu, 01 Jan 1970 00:00:00 GMT");
        manager.flush();
    }
}
