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
}
