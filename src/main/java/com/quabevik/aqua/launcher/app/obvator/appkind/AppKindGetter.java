/*
 * Resolves an app-kind label for launcher components by trying the kind cache first, then the
 * remote apps service, then the package manager, and writes resolved kinds back to the cache and
 * onto the matching AllApps items. A request also queues every other AllApps component with no
 * cached kind (or all of them when enforced), so one call can fill in kinds for the whole app list
 * while returning only the requested components. The synchronous methods block on network I/O; the
 * async variants run the same work on a background executor and report back through a Handler.
 * updateAppKind is a separate, service-only path that skips components already present in the
 * cache.
 */
package com.quabevik.aqua.launcher.app.obvator.appkind;

import android.content.ComponentName;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.quabevik.aqua.homepackbuzz.apps.service.client.HomepackbuzzAppsServiceClient;
import com.quabevik.aqua.homepackbuzz.apps.service.response.ComponentKindMapResponse;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.model.AllApps;
import com.quabevik.aqua.launcher.model.ApplicationItem;
import com.quabevik.aqua.launcher.model.FakeItemData;
import com.quabevik.aqua.launcher.model.dao.mapper.types.ComponentNameMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppKindGetter {

    /**
     * Label used whenever the service returns no kind for a component; a component left with this
     * label after the service step is retried against the package manager.
     */
    public static final String APPKIND_TYPE_UNKNOWN = "Unknown";

    private static final long UPDATE_DELAY_TIME = 1000L * 60L * 60L * 24L * 7L;

    /**
     * 지정된 컴퍼넌트에 대한 AppKind를 가져온다.
     *
     * @param context                   context
     * @param cmpName                   컴퍼넌트
     * @param enforceAppDetectingResult 캐시 고려 없이 무조건 조회할지의 여부
     * @return AppKind 리턴
     */
    public static String getAppKindIfNeedUpdate(Context context, ComponentName cmpName, boolean enforceAppDetectingResult) {
        // Wraps the single component in a one-element list; the map then holds at most that one
        // entry, so the loop returns it, and null comes back when the component ended up with no
        // kind at all.
        Map<ComponentName, String> result = getAppKindIfNeedUpdate(context, Arrays.asList(cmpName), enforceAppDetectingResult);
        if (result != null) {
            for (String appKind : result.values()) {
                return appKind;
            }
        }
        return null;
    }

    /**
     * 지정된 앱 목록에 대한 AppKind를 구한다.
     *
     * @param context
     * @param cmpNames                  컴퍼넌트 목록
     * @param enforceAppDetectingResult 캐시 고려 없이 무조건 AppKind를 가져올 지의 여부
     * @return 컴퍼넌트명:AppKind 목록
     */
    public static Map<ComponentName, String> getAppKindIfNeedUpdate(Context context, Collection<ComponentName> cmpNames, boolean enforceAppDetectingResult) {
        // resultData collects only the requested components, cached or freshly resolved, in
        // insertion order, while appKindResult below collects everything resolved in this call,
        // extra AllApps components included, and is what gets applied to the AllApps items.
        Map<ComponentName, String> resultData = new LinkedHashMap<ComponentName, String>();
        AllApps allApps = LauncherApplication.getInstance().getAllApps();
        List<ApplicationItem> appItemList = null;
        if (allApps != null) {
            appItemList = allApps.getAllApplicationItems();
        }
        // Cached kinds for requested components are put straight into resultData by this call; the
        // returned list holds what still needs a lookup.
        List<ComponentName> needAppKindUpdateList = findNeedAppKindUpdateList(cmpNames, resultData, enforceAppDetectingResult);
        Map<ComponentName, String> appKindResult = new LinkedHashMap<ComponentName, String>();
        if (needAppKindUpdateList.size() > 0) {
            // 서버로부터 AppKind 조회
            Map<ComponentName, String> serviceAppKindResult = getAppKindFromService(context, needAppKindUpdateList, true);

            appKindResult.putAll(serviceAppKindResult);
            if ( serviceAppKindResult.size() > 0) {
                for (ComponentName cmpName : serviceAppKindResult.keySet()) {
                    if (cmpNames.contains(cmpName)) {
                        resultData.put(cmpName, serviceAppKindResult.get(cmpName));
                    }
                    // A component stays queued for the system lookup when the service answered
                    // Unknown or omitted it; e.g. need list [A, B, C] with the service returning
                    // A→X and B→Unknown leaves B and C for the package manager.
                    if ( !serviceAppKindResult.get(cmpName).equals(APPKIND_TYPE_UNKNOWN)) {
                        needAppKindUpdateList.remove(cmpName);
                    }
                }
            }

            // 다시 시스템으로부터 AppKind 추출
            if (needAppKindUpdateList.size() > 0) {
                Map<ComponentName, String> systemAppKindResult = getAppKindFromSystem(context, needAppKindUpdateList, true);

                // Put after the service results, so a system kind replaces a service Unknown for
                // the same component in both maps; components the system cannot resolve keep
                // Unknown or stay absent.
                appKindResult.putAll(systemAppKindResult);
                for (ComponentName cmpName : systemAppKindResult.keySet()) {
                    if (cmpNames.contains(cmpName)) {
                        resultData.put(cmpName, systemAppKindResult.get(cmpName));
                    }
                }
            }
        }

        // AllApps 앱 아이템 업데이트
        if (appKindResult.size() > 0 && appItemList != null && appItemList.size() > 0) {
            for (ApplicationItem appItem : appItemList) {
                if (appKindResult.containsKey(appItem.getComponentName())) {
                    appItem.getApplicationData().setAppKind(appKindResult.get(appItem.getComponentName()));
                }
            }
        }
        return resultData;
    }

    /**
     * 지정된 컴퍼넌트에 대한 AppKind를 비동기 형태로 가져온다.
     *
     * @param context                   context
     * @param cmpName                   컴퍼넌트
     * @param enforceAppDetectingResult 캐시 고려 없이 무조건 조회할지의 여부
     * @param l                         리스너
     */
    public static void getAppKindIfNeedUpdateAsync(Context context, ComponentName cmpName, boolean enforceAppDetectingResult, final AppKindLoadListener l) {
        getAppKindIfNeedUpdateAsync(context, Arrays.asList(cmpName), enforceAppDetectingResult, l);
    }

    /**
     * 지정된 앱 목록에 대한 AppKind를 구하고 이를 사용자에게 전달한다.
     *
     * @param context
     * @param cmpNames                  컴퍼넌트 목록
     * @param enforceAppDetectingResult 캐시 고려 없이 무조건 AppKind를 가져올 지의 여부
     * @param l                         리스너
     */
    public static void getAppKindIfNeedUpdateAsync(final Context context, final Collection<ComponentName> cmpNames, final boolean enforceAppDetectingResult, final AppKindLoadListener l) {
        // Created on the calling thread, so that thread needs a Looper (such as the main thread);
        // the listener is invoked on it.
        final Handler handler = new Handler();
        // AsyncTask.execute(Runnable) uses the serial executor, so concurrent calls are resolved
        // one after another.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                final Map<ComponentName, String> result = getAppKindIfNeedUpdate(context, cmpNames, enforceAppDetectingResult);
                // With no listener the lookup still runs for its side effects on the cache and the
                // AllApps items.
                if (l != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            l.onComplete(result);
                        }
                    });
                }
            }
        });
    }

    /**
     * Splits the request into cached and to-be-fetched components: unless enforced, a requested
     * component counts as cached only when the cache holds a non-null kind, which is copied into
     * resultAppKindData; enforced mode fetches everything requested.
     */
    private static List<ComponentName> findNeedAppKindUpdateList(Collection<ComponentName> addUpdateList, Map<ComponentName, String> resultAppKindData, boolean enforceAppDetectingResult) {
        List<ComponentName> needAppKindUpdateList = new ArrayList<ComponentName>();

        if (!enforceAppDetectingResult) {
            // 추가된 컴포넌트를 중심으로 캐시에서 AppKind 조회
            Map<ComponentName, String> cacheList = getAppKindFromCache(addUpdateList);

            // 업데이트가 필요한 컴포넌트 식별 및 업데이트가 필요하지 않은 컴포넌트의 경우 resultData에 추가
            for (ComponentName cmpName : addUpdateList) {
                if (cacheList.containsKey(cmpName) && cacheList.get(cmpName) != null) {
                    resultAppKindData.put(cmpName, cacheList.get(cmpName));
                } else {
                    needAppKindUpdateList.add(cmpName);
                }
            }
        } else {
            needAppKindUpdateList.addAll(addUpdateList);
        }

        // 잊혀진 (아마 다른 경로로 추가된) 컴포넌트도 업데이트가 필요한 것으로 추가
        AllApps allApps = LauncherApplication.getInstance().getAllApps();
        // Every AllApps component outside the request is also queued, unconditionally when
        // enforced, otherwise only if its cached kind is null; these are resolved and applied to
        // AllApps but never returned to the caller.
        if (allApps != null) {
            for (ApplicationItem appItem : allApps.getAllApplicationItems()) {
                ComponentName cmpName = appItem.getComponentName();
                if (!addUpdateList.contains(cmpName)) {
                    if (enforceAppDetectingResult) {
                        needAppKindUpdateList.add(cmpName);
                    } else if (getAppKindFromCache(cmpName)==null) {
                        needAppKindUpdateList.add(cmpName);
                    }
                }
            }
        }
        return needAppKindUpdateList;
    }

    public static String getAppKindFromCache(ComponentName cmpName) {
        AppKindCache appKindCache = LauncherApplication.getInstance().getAppKindCache();
        String appKind = appKindCache.getAppKind2(cmpName);
        return appKind;
    }

    public static Map<ComponentName, String> getAppKindFromCache(Collection<ComponentName> cmpNames) {
        AppKindCache appKindCache = LauncherApplication.getInstance().getAppKindCache();
        Map<ComponentName, String> cmpNameWithAppKind = appKindCache.getKindOfApps(cmpNames);
        return cmpNameWithAppKind;
    }

    /**
     * Null entries are skipped and marshalled names go into a HashSet, so duplicates are sent
     * once; a null kind in the response becomes Unknown. On any Throwable the partly filled map is
     * returned and the cache is left untouched, because caching happens only after the whole
     * response was mapped.
     */
    public static Map<ComponentName, String> getAppKindFromService(Context context, List<ComponentName> cmpNames, boolean updateCache) {
        LauncherApplication launcherApplication = LauncherApplication.getInstance();
        HomepackbuzzAppsServiceClient client = launcherApplication.getHomepackbuzzAppsServiceClient();
        Map<ComponentName, String> resultData = new HashMap<ComponentName, String>();
        ComponentKindMapResponse kindResponseMap = null;
        try {
            Collection<String> requestData = new HashSet<String>();
            for (ComponentName cn : cmpNames) {
                if (cn != null) {
                    requestData.add(ComponentNameMapper.marshall(cn));
                }
            }
            kindResponseMap = client.getKindsOfApps(requestData);
            for (String key : kindResponseMap.keySet()) {
                ComponentName cmpName = ComponentNameMapper.unmarshall(key);
                String appKind = kindResponseMap.get(key);
                if (appKind == null) {
                    appKind = APPKIND_TYPE_UNKNOWN;
                }
                resultData.put(cmpName, appKind);
            }
            if (updateCache) {
                AppKindCache appKindCache = LauncherApplication.getInstance().getAppKindCache();
                appKindCache.putAllAppKinds(resultData);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return resultData;
        }
        return resultData;
    }

    public static Map<ComponentName, String> getAppKindFromSystem(Context context, List<ComponentName> cmpNames, boolean updateCache) {
        // The package manager lookup decides which components get an entry; whatever it returns is
        // cached as is when updateCache is set.
        Map<ComponentName, String> cmpNameWithAppKind = FakeItemData.SystemAppKind.findKindFromActivities(context.getPackageManager(), cmpNames);
        if (updateCache) {
            AppKindCache appKindCache = LauncherApplication.getInstance().getAppKindCache();
            appKindCache.putAllAppKinds(cmpNameWithAppKind);
        }
        return cmpNameWithAppKind;
    }

    public static Map<ComponentName, String> updateAppKind(Context context) {
        // Passes an empty list, so nothing is filtered through the cache before the service
        // request.
        return updateAppKind(context, new ArrayList<ComponentName>());
    }

    public static Map<ComponentName, String> updateAppKind(Context context, final AllApps allApps) {
        List<ComponentName> componentNames = new ArrayList<ComponentName>();
        for (ApplicationItem applicationItem : allApps.getAllApplicationItems()) {
            componentNames.add(applicationItem.getComponentName());
        }
        Map<ComponentName, String> appKindData = updateAppKind(context, componentNames);
        try {
            // Each item is set from the cache rather than from appKindData, so items skipped as
            // already cached, or the whole list when the update returned null, still get their
            // stored kind.
            for (ApplicationItem appItem : allApps.getAllApplicationItems()) {
                String appKind = LauncherApplication.getInstance().getAppKindCache().getAppKind2(appItem.getComponentName());
                appItem.getApplicationData().setAppKind(appKind);
            }
        } catch(Throwable e) {
            e.printStackTrace();
        }
        return appKindData;
    }

    public static Map<ComponentName, String> updateAppKind(Context context, final List<ComponentName> cmpNames) {
        // Returns null when offline or when the request fails, unlike getAppKindFromService, which
        // returns a possibly partial map.
        if (!LauncherApplication.isNetworkAvailable(context)) {
            return null;
        }
        Map<ComponentName, String> result = null;
        AppKindCache appKindCache = LauncherApplication.getInstance().getAppKindCache();
        List<ComponentName> remainCmpNames = new ArrayList<ComponentName>(cmpNames);
        if (cmpNames.size() > 0) {
            Map<ComponentName, String> cmpNameWithAppKind = getAppKindFromCache(cmpNames);
            // Components the cache already reports as keys are dropped, so only the rest is sent;
            // e.g. [A, B, C] with A cached sends [B, C].
            remainCmpNames.removeAll(cmpNameWithAppKind.keySet());
        }
        LauncherApplication launcherApplication = LauncherApplication.getInstance();
        HomepackbuzzAppsServiceClient client = launcherApplication.getHomepackbuzzAppsServiceClient();
        ComponentKindMapResponse kindResponseMap = null;
        try {
            kindResponseMap = client.getKindsOfApps(ComponentNameMapper.marshall(remainCmpNames));
            result = ComponentNameMapper.unmarshall(kindResponseMap);
            for (ComponentName cmpName : result.keySet()) {
                String appKind = result.get(cmpName);
                if (appKind == null) {
                    appKind = APPKIND_TYPE_UNKNOWN;
                    result.put(cmpName, appKind);
                }
            }
            // Reached only when the whole response was mapped, with null kinds already replaced by
            // Unknown.
            appKindCache.putAllAppKinds(result);
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    public interface AppKindLoadListener {
        public void onComplete(Map<ComponentName, String> data);
    }

}
