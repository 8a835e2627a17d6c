/*
 * Process-wide cache of ParseLogger values by string key, bounded at 10 × 1024 × 1024; put drops
 * null keys.
 */
package keypath;

import cache.BoundedCache;
import parse.ParseLogger;

public class ImageCache {
    public static final ImageCache instance = new ImageCache();

    public final BoundedCache<String, ParseLogger> cache = new BoundedCache<>(10 * 1024 * 1024);

    public void put(String cacheKey, ParseLogger value) {
        if (cacheKey == null) {
            return;
        }
        cache.put(cacheKey, value);
    }
}
