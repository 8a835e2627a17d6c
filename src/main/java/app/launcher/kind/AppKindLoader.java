/*
 * Resolves an app kind string for requested ComponentNames, first from the disk-backed app kind
 * cache and then by inspecting activities through the package manager. loadAppKinds queues the
 * names that still need a kind. These are the requested names without a cached kind plus other
 * installed apps without one. Kinds found by the activity lookup are written back to the cache and
 * onto the matching ApplicationItem objects, but only requested names are returned. Both methods
 * read shared state from the LauncherApplication singleton.
 */
package app.launcher.kind;

import android.content.ComponentName;
import android.content.Context;

import app.cache.DiskCache;
import logging.ErrorLogger;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.obvator.appkind.AppKindCache;
import com.quabevik.aqua.launcher.model.AllApps;
import com.quabevik.aqua.launcher.model.ApplicationItem;
import com.quabevik.aqua.launcher.model.FakeItemData;
import com.quabevik.aqua.launcher.model.dao.mapper.types.ComponentNameMapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppKindLoader {
    public AppKindLoader()
    {

    }

    /**
     * Maps each requested name to its cached kind, or to null when the cache has no entry; with no
     * cache at all, the result is an empty map.
     */
    public static Map<ComponentName, String> getCachedAppKinds(Collection<ComponentName> collection)
    {
        DiskCache diskCache = LauncherApplication.getInstance2().getAppKindCache();
        if(diskCache == null)
            return Collections.emptyMap();
        HashMap<ComponentName, String> hashMap = new HashMap<ComponentName, String>();
        DiskCache.CacheValue cacheValue;
        AppKindCache.AppKindCacheData appKindCacheData;
        for(ComponentName componentName : collection) {
            // The marshalled name is the cache key; a null name is looked up with a null key.
            cacheValue = diskCache.get((componentName != null) ? ComponentNameMapper.marshall(componentName) : null);
            if(cacheValue == null) {
                hashMap.put(componentName, null);
                continue;
            }
            appKindCacheData = (AppKindCache.AppKindCacheData) cacheValue.v;
            // The entry is keyed by the name stored in the cached data, not the requested one, so
            // callers find it only when the two are equal.
            hashMap.put(ComponentNameMapper.unmarshall(appKindCacheData.componentName), appKindCacheData.appKind);
        }
        return hashMap;
    }

    /**
     * With ignoreCache true, every cache read is skipped and all requested names and installed
     * apps are re-resolved. The returned map holds requested names only, with cached ones first in
     * collection order, and omits any name that no step resolved.
     */
    public static Map<ComponentName, String> loadAppKinds(Context context, Collection<ComponentName> collection, boolean ignoreCache)
    {
        LinkedHashMap<ComponentName, String> linkedHashMap = new LinkedHashMap<ComponentName, String>();
        AllApps allApps = LauncherApplication.getInstance2().getAllApps();
        List<ApplicationItem> allApplicationItems = allApps != null ? allApps.getAllApplicationItems() : null;
        ArrayList<ComponentName> arrayList = new ArrayList<ComponentName>();
        if(!ignoreCache) {
            Map<ComponentName, String> cacheMap = getCachedAppKinds(collection);
            for(ComponentName componentName : collection) {
                // A null value marks a cache miss from getCachedAppKinds, so such names are queued
                // for lookup.
                if(cacheMap.containsKey(componentName) && cacheMap.get(componentName) != null) {
                    linkedHashMap.put(componentName, cacheMap.get(componentName));
                    continue;
                }
                arrayList.add(componentName);
            }
        } else {
            arrayList.addAll(collection);
        }
        AllApps allApps2 = LauncherApplication.getInstance2().getAllApps();
        if(allApps2 != null) {
            for(ApplicationItem applicationItem : allApps2.getAllApplicationItems()) {
                ComponentName componentName = applicationItem.getComponentName();
                // Requested names were already handled above, so they are not queued twice.
                if(collection.contains(componentName))
                    continue;
                if(!ignoreCache) {
                    AppKindCache appKindCache = LauncherApplication.getInstance2().getAppKindCache();
                    // With no cache, the non-null fallback counts as already known and the item is
                    // skipped; otherwise an item is queued only when getAppKind2 returns null.
                    String appKind = appKindCache == null ? "" : appKindCache.getAppKind2(componentName);
                    if(appKind != null)
                        continue;
                }
                arrayList.add(componentName);
            }
        }
        // Collects every kind resolved in this call, requested or not, so the ApplicationItem list
        // can be updated at the end.
        LinkedHashMap<ComponentName, String> linkedHashMap2 = new LinkedHashMap<ComponentName, String>();
        if(arrayList.size() > 0) {
            Map<ComponentName, String> hashMap = new HashMap<ComponentName, String>();
            try {
                LauncherApplication.getInstance2().getAppKindCache().putAllAppKinds(hashMap);
            } catch (Throwable throwable) {
                ErrorLogger.logThrowable(throwable);
            }
            linkedHashMap2.putAll(hashMap);
            if(hashMap.size() > 0) {
                for(ComponentName componentName : hashMap.keySet()) {
                    if(collection.contains(componentName)) {
                        linkedHashMap.put(componentName, hashMap.get(componentName));
                    }
                    if(hashMap.get(componentName).equals("Unknown")) {
                        continue;
                    }
                    arrayList.remove(componentName);
                }
            }
            Map<ComponentName, String> systemAppMap;
            if(arrayList.size() > 0) {
                // The activity lookup runs once for the whole queue. Its results go to the cache
                // when one exists and into both maps, and the returned map takes only requested
                // names.
                systemAppMap = FakeItemData.SystemAppKind.findKindFromActivities(context.getPackageManager(), arrayList);
                AppKindCache appKindCache = LauncherApplication.getInstance2().getAppKindCache();
                if(appKindCache != null) {
                    appKindCache.putAllAppKinds(systemAppMap);
                }
                linkedHashMap2.putAll(systemAppMap);
                for(ComponentName componentName : systemAppMap.keySet()) {
                    if(collection.contains(componentName)) {
                        linkedHashMap.put(componentName, systemAppMap.get(componentName));
                    }
                }
            }
        }
        // Items whose component received a kind in this call get it set on their application data;
        // all other items keep their existing kind.
        if(linkedHashMap2.size() > 0 && allApplicationItems != null && allApplicationItems.size() > 0) {
            for(ApplicationItem applicationItem:allApplicationItems) {
                if(linkedHashMap2.containsKey(applicationItem.getComponentName())) {
                    applicationItem.getApplicationData().setAppKind(linkedHashMap2.get(applicationItem.getComponentName()));
                }
            }
        }
        return linkedHashMap;
    }
}
