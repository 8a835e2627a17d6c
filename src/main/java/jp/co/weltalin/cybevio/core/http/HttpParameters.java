/*
 * Joins the entries as key=value pairs separated by "&" in HashMap iteration order, so {a=1, b=2}
 * gives "a=1&b=2" or "b=2&a=1", and an empty map gives "".
 */
package jp.co.weltalin.cybevio.core.http;

import java.util.HashMap;

public class HttpParameters extends HashMap<String, String> {

    private static final long serialVersionUID = 1L;

    public String toQueryString() {
        StringBuilder sb = new StringBuilder();
        String delimiter = "";
        for (String key : keySet()) {
            sb.append(delimiter).append(key).append("=").append(get(key));
            delimiter = "&";
        }
        return sb.toString();
    }
}
