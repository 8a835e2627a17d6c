/*
 * Holds a validated HTTP method and URL, with overridable defaults that SyncHttpClient.execute
 * reads while sending. The defaults are no headers, no body and redirects allowed.
 */
package jp.co.weltalin.android.saloon.http;

import android.text.TextUtils;

import java.util.Collections;
import java.util.Map;

/**
 * HTTPリクエストオブジェクト。
 */
public class Request {

    private final String mUrl;

    private final String mMethod;

    // Contsructors.
    public Request(String method, String url) {
        // The method is checked before the URL, so input where both are bad reports the method.
        if (!Method.isSupported(method))
            throw new IllegalArgumentException("Unsupported method:" + method);

        mMethod = method;

        // Rejects "" as well as null.
        if (TextUtils.isEmpty(url))
            throw new IllegalArgumentException("URL must not be null");

        this.mUrl = url;
    }

    /**
     * URLを取得する。
     * 
     * @return URL文字列
     */
    public String getUrl() {
        return mUrl;
    }

    /**
     * HTTPメソッドを取得する。
     * 
     * @return HTTPメソッド文字列
     */
    public String getMethod() {
        return mMethod;
    }

    /**
     * HTTPヘッダーを取得する。
     * 
     * @return HTTPヘッダ
     */
    public Map<String, String> getHeaders() {
        // Returns an empty immutable map, so execute sets no request headers unless a subclass
        // supplies them.
        return Collections.emptyMap();
    }

    /**
     * HTTPリクエストボディを取得する。
     * 
     * @return body HTTPボディ
     */
    public byte[] getBody() {
        // A null body makes SyncHttpClient skip writing, even for POST, PUT or DELETE.
        return null;
    }

    /**
     * リダイレクトが許可されるかを判定する。
     * 
     * @return リダイレクトが許可される場合true、されない場合はfalse
     */
    public boolean isAllowedRedirect() {
        // The value is passed to setInstanceFollowRedirects, so 3xx replies are followed by
        // default.
        return true;
    }

}
