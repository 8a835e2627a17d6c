/*
 * Converts lists of RecommendItem to and from serializable RecommendedAppCacheData lists held in a
 * DiskCache. The cache holds at most 200 entries and keeps each for three days. The component is
 * stored as a string made by ComponentNameMapper.marshall and rebuilt with unmarshall. A null
 * component stays null in both directions. The title, icon URL and app kind are copied as is.
 */
package com.quabevik.aqua.launcher.app.obvator.recommendedapps;

import ads.banner.MiscUtils;

import app.cache.DiskCache;

import android.content.ComponentName;

import com.quabevik.aqua.launcher.model.dao.mapper.types.ComponentNameMapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * On-disk cache of recommended apps under recommendappscache inside cacheDir, one list per package
 * (RecommendedAppsLoaderFromService).
 */
public class RecommendedAppsCache extends DiskCache {

    /**
     * One stored recommendation, holding the component as its marshalled string rather than as a
     * ComponentName.
     */
    public static class RecommendedAppCacheData implements Serializable {
        private static final long serialVersionUID = 1L;
        private String componentName;
        private String appKind;
        private String title;
        private String iconUrl;

        public String getAppKind() {
            return appKind;
        }

        public String getComponentName() {
            return componentName;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public String getTitle() {
            return title;
        }

        public void setAppKind(String appKind) {
            this.appKind = appKind;
        }

        public void setComponentName(String componentName) {
            this.componentName = componentName;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public RecommendedAppCacheData(String componentName, String title, String iconUrl, String appKind) {
            super();
            this.componentName = componentName;
            this.title = title;
            this.iconUrl = iconUrl;
            this.appKind = appKind;
        }
    }

    /** The recommendations cached for the package, or null when none are (or they expired). */
    public List<RecommendItem> loadRecommendedItems(String packageName) {
        CacheValue<ArrayList<RecommendedAppCacheData>> value = get(packageName);
        if (value == null || value.v == null) {
            return null;
        }
        // Each cached record becomes a new RecommendItem, in stored order. A cached empty list
        // therefore loads as an empty list, not null, which keeps it distinct from a package with
        // nothing cached.
        List<RecommendItem> items = new ArrayList<RecommendItem>();
        for (RecommendedAppCacheData data : value.v) {
            RecommendItem item = new RecommendItem();
            item.setComponentName(data.getComponentName() == null ? null : ComponentNameMapper.unmarshall(data.getComponentName()));
            item.setTitle(data.getTitle());
            item.setIconUrl(data.getIconUrl());
            item.setAppKind(data.getAppKind());
            items.add(item);
        }
        return items;
    }

    public void saveRecommendedApps(String packageName, List<RecommendItem> items) {
        // Every item is copied into a new ArrayList of cache records, and the list is stored under
        // the package name as the key. An empty items list is stored as an empty list.
        ArrayList<RecommendedAppCacheData> list = new ArrayList<RecommendedAppCacheData>();
        for (RecommendItem item : items) {
            ComponentName componentName = item.getComponentName();
            list.add(new RecommendedAppCacheData(componentName == null ? null : ComponentNameMapper.marshall(componentName),
                    item.getTitle(), item.getIconUrl(), item.getAppKind()));
        }
        put(packageName, list);
    }

    public RecommendedAppsCache(String cacheDir) {
        super(MiscUtils.concat(cacheDir, "/recommendappscache"), createConfig());
    }

    private static CacheConfig createConfig() {
        CacheConfig config = new CacheConfig();
        config.maxEntries = 200;
        // 3 * 24 * 60 * 60 = 259200 seconds, three days, shorter than the seven days used for Play
        // app info.
        config.ttlSeconds = 3 * 24 * 60 * 60;

        return config;
    }
}
