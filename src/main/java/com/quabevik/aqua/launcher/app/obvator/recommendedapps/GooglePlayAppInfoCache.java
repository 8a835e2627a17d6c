/*
 * Keeps Google Play app details on disk in a googleplay_app_infos directory under the given cache
 * directory. The cache holds at most 200 entries, kept for seven days. Entries are keyed by
 * package name and locale, so the same app is stored separately for each locale. GooglePlayAppInfo
 * is the serializable value type, and getAppInfo reads it back by key.
 */
package com.quabevik.aqua.launcher.app.obvator.recommendedapps;

import ads.banner.MiscUtils;

import app.cache.DiskCache;

import java.io.Serializable;
import java.util.Locale;

public class GooglePlayAppInfoCache extends DiskCache {

    /**
     * Serializable so it can be stored by the DiskCache. The rating count and value are boxed and
     * may hold null.
     */
    public static class GooglePlayAppInfo implements Serializable {
        private static final long serialVersionUID = 1L;

        private String title;
        private String iconUrl;
        private String application;
        private String locale;
        private String price;
        private Integer ratingCount;
        private Double ratingValue;

        public GooglePlayAppInfo(String title, String iconUrl, String application, String locale, String price, Integer ratingCount, Double ratingValue) {
            this.title = title;
            this.iconUrl = iconUrl;
            this.application = application;
            this.locale = locale;
            this.price = price;
            this.ratingCount = ratingCount;
            this.ratingValue = ratingValue;
        }

        public String getApplication() {
            return application;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public String getLocale() {
            return locale;
        }

        public String getPrice() {
            return price;
        }

        public Integer getRatingCount() {
            return ratingCount;
        }

        public Double getRatingValue() {
            return ratingValue;
        }

        public String getTitle() {
            return title;
        }

        public void setApplication(String application) {
            this.application = application;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        public void setLocale(String locale) {
            this.locale = locale;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public void setRatingCount(Integer ratingCount) {
            this.ratingCount = ratingCount;
        }

        public void setRatingValue(Double ratingValue) {
            this.ratingValue = ratingValue;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    public GooglePlayAppInfoCache(String cacheDir) {
        super(MiscUtils.concat(cacheDir, "/googleplay_app_infos"), createConfig());
    }

    private static CacheConfig createConfig() {
        CacheConfig config = new CacheConfig();
        config.maxEntries = 200;
        // 7 * 24 * 60 * 60 = 604800 seconds, one week.
        config.ttlSeconds = 7 * 24 * 60 * 60;

        return config;
    }

    public GooglePlayAppInfo getAppInfo(String packageName, Locale locale) {
        // The key is the package, a dash, then Locale.toString(). For example, "com.example.app"
        // with Locale.JAPAN gives "com.example.app-ja_JP".
        String key = packageName + "-" + locale.toString();
        CacheValue value = get(key);

        // Returns null when there is no entry or the stored value is not a GooglePlayAppInfo.
        if (value != null && value.v instanceof GooglePlayAppInfo)
            return (GooglePlayAppInfo)value.v;

        return null;
    }
}
