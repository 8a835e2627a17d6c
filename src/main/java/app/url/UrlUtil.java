/*
 * Builds a URL query string from a map, encoding each key and value as UTF-8 and joining the pairs
 * with '&' in the map's iteration order. For example, key "a b" encodes to "a+b" and value "x&y"
 * to "x%26y". An empty map gives an empty string.
 */
package app.url;

import androidx.room.d0;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import jp.co.weltalin.approach.ApproachLogger;

public final class UrlUtil {

    public static final String buildQuery(Map<String, String> params) {
        StringBuilder out = new StringBuilder();
        Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            String key = "";
            String value = "";
            try {
                key = URLEncoder.encode(entry.getKey(), "utf-8");
                value = URLEncoder.encode(entry.getValue(), "utf-8");
            } catch (Exception e) {
                ApproachLogger.errorWithStackTrace("URLUtil", "param encode failed.", e);
            }
            // A separator is only added once something has been written, so the string never
            // starts with '&'.
            if (out.length() > 0) {
                out.append('&');
            }

            d0.appendAll(out, key, "=", value);
        }

        return out.toString();
    }
}
