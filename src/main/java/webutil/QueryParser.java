/*
 * Splits a URL's query string into a key-to-value map held in params, which is never null after
 * construction.
 */
package webutil;

import app.data.LevelLogger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class QueryParser {
    public String url;
    public Map<String, String> params;

    public QueryParser(String url) {
        this.url = url;
        URL url2 = null;
        try {
            url2 = new URL(this.url);
        } catch (MalformedURLException e) {
            // A malformed URL is logged and yields an empty map instead of an exception.
            LevelLogger.logError("b","Invalid URL");
            this.params = new HashMap();
            return;
        }
        String query = url2.getQuery();
        if (query == null) {
            this.params = new HashMap();
            return;
        }
        this.params = new HashMap();
        // Only "key=value" pairs are kept; anything else is skipped.
        for (String param : query.split("&")) {
            // Values are not URL-decoded; "a=" and "a=b=c" are dropped, "=b" keeps an empty key,
            // and a repeated key keeps its last value.
            String[] value_pair = param.split("=");
            if (value_pair.length == 2) {
                this.params.put(value_pair[0], value_pair[1]);
            }
        }
    }
}
