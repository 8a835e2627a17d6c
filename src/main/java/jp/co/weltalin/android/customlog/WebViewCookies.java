package jp.co.weltalin.android.customlog;

import android.webkit.CookieManager;

/**
 * Mirrors the A-Cookie into the WebView cookie store (CookieSyncer, ACookieManager, CookieManager2):
 * addCookie sets a cookie for a URL, removeCookie removes one by name, domain and path by setting
 * it expired.
 */
public final class WebViewCookies {

    public void addCookie(String url, String cookie) {
        CookieManager manager = CookieManager.getInstance();
        manager.setCookie(url, cookie);
        manager.flush();
    }

    public void removeCookie(String url, String name, String domain, String path) {
        CookieManager manager = CookieManager.getInstance();
        manager.setCookie(url, name + "=; Domain=" + domain + "; Path=" + path + "; Expires=Thu, 01 Jan 1970 00:00:00 GMT");
        manager.flush();
    }
}
