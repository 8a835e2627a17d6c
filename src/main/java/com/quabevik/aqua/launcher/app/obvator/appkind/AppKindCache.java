/*
 * Disk cache mapping apps to a kind string, stored under the given directory plus
 * "/appofkindcache" and configured with maxEntries 200 and ttlSeconds 604800, which is seven days.
 * Keys are component names marshalled to strings by ComponentNameMapper, and each value is a
 * serializable record holding both the key and the kind. Reads turn a null component or a missing
 * entry into null.
 */
package com.quabevik.aqua.launcher.app.obvator.appkind;

import ads.banner.MiscUtils;

import app.cache.DiskCache;

import android.content.ComponentName;

import com.quabevik.aqua.launcher.model.dao.mapper.types.ComponentNameMapper;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class AppKindCache extends DiskCache {
    public static class AppKindCacheData implements Serializable {
        private static final long serialVersionUID = 1L;

        public String componentName;
        public String appKind;

        public AppKindCacheData(String componentName, String appKind) {
            this.componentName = componentName;
            this.appKind = appKind;
        }

        public String getAppKind() {
            return appKind;
        }

        public String getComponentName() {
            return componentName;
        }

        public void setAppKind(String appKind) {
            this.appKind = appKind;
        }

        public void setComponentName(String componentName) {
            this.componentName = componentName;
        }
    }

    public AppKindCache(String dir) {
        super(MiscUtils.concat(dir, "/appofkindcache"), createConfig());
    }
    
    private static CacheConfig createConfig() {
        CacheConfig config = new CacheConfig();
        config.maxEntries = 200;
        config.ttlSeconds = 604800;
        return config;
    }

    /**
     * appkind cache 에 해당 component 의 appKind 를 저장
     *
     * @param componentName key
     * @param appKind data  value는 null일수 없음.
     */
    public void putAppKind(ComponentName componentName, final String appKind) {
        String key = ComponentNameMapper.marshall(componentName);
        AppKindCacheData data = new AppKindCacheData(key, appKind);
        // The record is built before the check, but nothing is stored when appKind is null.
        if (data.getAppKind() == null) {
            throw new RuntimeException("Appkind has not null");
        }

        put(key, data);
    }

    public void putAllAppKinds(Map<ComponentName, String> appkindMappings) {
        // A null value throws from putAppKind, so entries earlier in iteration order are already
        // stored and the later ones are not.
        for (ComponentName cn : appkindMappings.keySet()) {
            String appKind = appkindMappings.get(cn);
            putAppKind(cn, appKind);
        }
    }

    public String getAppKind2(ComponentName componentName) {
        if (componentName == null) {
            return null;
        }

        CacheValue cValue = get(ComponentNameMapper.marshall(componentName));
        if (cValue == null) {
            return null;
        }

        // Cached values are cast to AppKindCacheData and only the kind is returned.
        AppKindCacheData appKindCacheData = (AppKindCacheData) cValue.v;
        return appKindCacheData.getAppKind();
    }

    /** The cached kinds of those components that have one; components without an entry are left out. */
    public Map<ComponentName, String> getKindOfApps(Collection<ComponentName> componentNames) {
        Map<ComponentName, String> kinds = new HashMap<ComponentName, String>();
        for (ComponentName componentName : componentNames) {
            // A null component in the collection yields null here and is skipped like a missing
            // entry.
            String appKind = getAppKind2(componentName);
            if (appKind != null) {
                kinds.put(componentName, appKind);
            }
        }
        return kinds;
    }

}
