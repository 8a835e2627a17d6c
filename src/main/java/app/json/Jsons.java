/*
 * Compares JSON values by their content: objects and arrays are walked recursively, objects key by
 * key in any order and arrays position by position, and anything else falls back to equals.
 */
package app.json;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

public final class Jsons {
    private Jsons() {
    }

    /** Whether two JSON values hold the same data (key order ignored); two nulls are the same. */
    public static boolean isSame(Object a, Object b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        if (a instanceof JSONObject && b instanceof JSONObject) {
            JSONObject x = (JSONObject) a, y = (JSONObject) b;
            // Equal sizes plus every key of x being found in y means both objects hold the same
            // set of keys.
            if (x.length() != y.length()) {
                return false;
            }
            for (Iterator<String> keys = x.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (!y.has(key) || !isSame(x.opt(key), y.opt(key))) {
                    return false;
                }
            }
            return true;
        }
        if (a instanceof JSONArray && b instanceof JSONArray) {
            JSONArray x = (JSONArray) a, y = (JSONArray) b;
            if (x.length() != y.length()) {
                return false;
            }
            for (int i = 0; i < x.length(); i++) {
                if (!isSame(x.opt(i), y.opt(i))) {
                    return false;
                }
            }
            return true;
        }
        // Leaf values go to equals, so an Integer 1 and a Long 1 are not the same, because
        // Integer.equals rejects a Long.
        return a.equals(b);
    }
}
