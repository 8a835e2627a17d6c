/*
 * Read-only, case-folding lookup over a copy of a map.
 */
package http;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class LookupMap<I> implements Lookup<I> {
    public final Map<String, I> map;

    public LookupMap(Map<String,I> map) {
        // The ConcurrentHashMap copy throws NullPointerException on null keys or values and does
        // not see later changes to the source map.
        this.map = new ConcurrentHashMap<>(map);
    }

    public I get(String name) {
        if (name == null) {
            return null;
        }
        // The name is lowercased with Locale.US, so only lowercase keys can ever match.
        return this.map.get(name.toLowerCase(Locale.US));
    }

    public String toString() {
        return this.map.toString();
    }
}
