/*
 * Describes a GET request for a fixed JSON resource at THEME_SERP_URL, with headers carrying the
 * caller's user agent and an Accept-Encoding of "deflate,gzip".
 */
package jp.co.weltalin.android.saloon.processor;

import java.util.HashMap;
import java.util.Map;

import jp.co.weltalin.android.saloon.http.Request;

public class ThemeSerpInfoRequest extends Request{

    public static final String THEME_SERP_URL = "http://i.yimg.jp/dl/buzzhome/app/search/tieup_banner.json";

    private final Map<String, String> mHeaders;

    /**
     * The URL takes no parameters, so every instance requests the same resource, and only the
     * headers vary with the user agent.
     */
    public ThemeSerpInfoRequest(String userAgent) {
        super("GET", THEME_SERP_URL);
        mHeaders = buildHeaders(userAgent);
    }

    private static Map<String, String> buildHeaders(String userAgent) {

        final Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", userAgent);

        String encodingValue = (new StringBuilder())
                .append("deflate")
                .append(",")
                .append("gzip")
                .toString();

        headers.put("Accept-Encoding", encodingValue);

        return headers;
    }
}
