package apps.loader;

import ads.banner.MiscUtils;

import app.cache.DiskCache;

/**
 * A disk cache mapping each app kind to its recommended icon URL.
 */
public class RecommendPackageRequest extends DiskCache {

    public RecommendPackageRequest(String basePath) {
        super(MiscUtils.concat(basePath, "/recommend_pacakage_to_url"), createConfig());
    }

    private static CacheConfig createConfig() {
        DiskCache.CacheConfig cacheConfig = new DiskCache.CacheConfig();
        cacheConfig.maxEntries = 200;
        // 259200 seconds is 3 days. At most 200 entries are kept.
        cacheConfig.ttlSeconds = 259200;

        return cacheConfig;
    }

    /** The recommended icon URL stored for the package, or null when none is stored or it expired. */
    public String loadRecommendIconUrl(String packageName) {
        DiskCache.CacheValue<String> value = get(packageName);
        return value != null ? value.v : null;
    }

    /** Stores the recommended icon URL of the package. */
    public void saveRecommendPackageToIconUrl(String packageName, String iconUrl) {
        put(packageName, iconUrl);
    }
}
