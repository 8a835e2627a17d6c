/*
 * Holds the header field names, content type strings and content encoding strings used by the HTTP
 * classes. It also checks whether a Content-Encoding value names gzip.
 */
package jp.co.weltalin.android.saloon.http;

import android.text.TextUtils;

/**
 * HeaderクラスはHTTPヘッダーで利用する各種定数を提供する。
 */
public class Header {

    // HTTP Header Fields
    public static final String CONTENT_TYPE = "Content-Type";
    public static final String CONTENT_ENCODING = "Content-Encoding";
    public static final String ACCEPT_ENCODING = "Accept-Encoding";
    public static final String USER_AGENT = "User-Agent";

    // Content types
    public static final String CONTENT_TYPE_JSON = "application/json";
    public static final String CONTENT_CHARSET_UTF8 = "charset=utf-8";

    // Content encodings
    public static final String ENCODING_GZIP = "gzip";
    public static final String ENCODING_DEFLATE = "deflate";

    /**
     * ヘッダー文字列からGZip圧縮されたものか判定する。
     * 
     * @param headerString ヘッダー値文字列
     * @return GZip圧縮されたものか。true：GZip圧縮されたもの。false：GZip以外
     */
    public static final boolean isGzipEncoded(String headerString) {
        // Null or empty input gives false. Any other value that contains "gzip" as a substring
        // gives true, so "x-gzip" is true and "deflate" is false. The match is case-sensitive, so
        // "GZIP" gives false.
        return TextUtils.isEmpty(headerString) ? false : headerString.contains(ENCODING_GZIP);
    }
}
