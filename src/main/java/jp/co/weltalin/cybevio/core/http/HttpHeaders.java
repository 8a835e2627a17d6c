/*
 * Holds HTTP headers as a name-to-value map in which each name maps to exactly one value. It can
 * read the max-age number out of Cache-Control, render the headers as text lines, or copy them
 * into an OkHttp Headers object for a request.
 */
package jp.co.weltalin.cybevio.core.http;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Headers;

public class HttpHeaders extends HashMap<String, String> {

    private static final long serialVersionUID = 1L;

    public void addCookie(String cookies) {
        // A null or empty string is ignored, and any other value replaces the whole earlier Cookie
        // entry instead of adding to it.
        if (TextUtils.isEmpty(cookies)) return;
        put("Cookie", cookies);
    }

    public Integer getCacheControlMaxAge() {
        String cacheControl = get("Cache-Control");
        if (cacheControl == null) return null;
        // The lookup uses the exact key "Cache-Control", so the value "public, max-age=600" gives
        // 600. With no max-age, the result is null. A digit run too long for an int makes
        // Integer.valueOf throw NumberFormatException.
        Pattern pattern = Pattern.compile("max-age=([0-9]+)");
        Matcher matcher = pattern.matcher(cacheControl);
        if (matcher.find()) {
            return Integer.valueOf(matcher.group(1));
        }
        return null;
    }

    public String toHeaderString() {
        StringBuilder sb = new StringBuilder();
        String delimiter = "";
        // Lines follow HashMap iteration order, not the order they were put. Lines are joined by a
        // newline with none after the last, so an empty map gives "".
        for (String key : keySet()) {
            sb.append(delimiter).append(key).append(": ")
                .append(get(key));
            delimiter = "\n";
        }
        return sb.toString();
    }

    public Headers toOkhttpHeaders() {
        Headers.Builder builder = new Headers.Builder();
        for (String key : keySet()) {
            builder.add(key, get(key));
        }
        return builder.build();
    }
}
