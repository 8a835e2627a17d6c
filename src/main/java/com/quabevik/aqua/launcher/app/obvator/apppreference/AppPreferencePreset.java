/*
 * Picks a default app for each app kind by supplying the candidate apps and the tie-breaking
 * steps. Apps are listed from the in-memory all-apps model. When that model is absent, they come
 * from a cached or freshly queried list of launcher activities instead. The narrowing methods
 * shrink a kind's candidate list in place, so the caller checks the list size afterwards to see
 * whether a single winner is left. The class can also ask the remote apps service to auto-select,
 * look up a system app for a kind, and store a chosen component through the preference DAO.
 */
package com.quabevik.aqua.launcher.app.obvator.apppreference;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;

import com.quabevik.aqua.homepackbuzz.apps.service.client.HomepackbuzzAppsServiceClient;
import com.quabevik.aqua.homepackbuzz.apps.service.response.AppPreferenceAutoSelectResponse;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AllApps;
import com.quabevik.aqua.launcher.model.ApplicationItem;
import com.quabevik.aqua.launcher.model.Desktop;
import com.quabevik.aqua.launcher.model.FakeItemData;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.model.dao.mapper.types.ComponentNameMapper;
import com.quabevik.aqua.launcher.util.LauncherUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AppPreferencePreset {
    private Context context;
    /**
     * May be null when the maker is built without models; listing then falls back to a
     * package-manager query and launch-count ordering is skipped.
     */
    private AllApps allApps;
    /**
     * May be null, in which case the desktop shortcut list is always empty.
     */
    private Desktop desktop;

    public AppPreferencePreset(Context context, AllApps allApps, Desktop desktop) {
        this.context = context;
        this.allApps = allApps;
        this.desktop = desktop;
    }

    public Map<ComponentName, AppPrefsPresetAppInfo> getAppPrefsPresetAppInfo() {
        return getAppPrefsPresetAppInfo(null);
    }

    /**
     * A LinkedHashMap keeps keys in source order, so later iteration follows the all-apps or
     * activity order. If a component repeats, it keeps its first position but the later info
     * replaces the value. Without the all-apps model, the given cache is used when present,
     * otherwise launcher activities are queried.
     */
    public Map<ComponentName, AppPrefsPresetAppInfo> getAppPrefsPresetAppInfo(FakeItemData.SystemAppKind.CachedActivityInfo cachedInfo) {
        Map<ComponentName, AppPrefsPresetAppInfo> applicationDataList = new LinkedHashMap<ComponentName, AppPrefsPresetAppInfo>();
        if (allApps != null) {
            for (ApplicationItem appItem : allApps.getAllApplicationItems()) {
                applicationDataList.put(appItem.getComponentName(), new AppPrefsPresetAppInfo(appItem.getTitle(), appItem.getComponentName(), appItem.isSystemApplication()));
            }
        } else {
            List<ActivityInfo> activityInfos;
            if (cachedInfo == null) {
                activityInfos = LauncherUtils.queryLauncherActivityInfo(context);
            } else {
                activityInfos = cachedInfo.activityInfos;
            }

            for (ActivityInfo info : activityInfos) {
                // The system flag is read from the ApplicationInfo FLAG_SYSTEM bit rather than
                // from a model field.
                boolean isSystemApp = (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                ComponentName cmpName = new ComponentName(info.packageName, info.name);
                // The label is resolved through the package manager for each activity, and this
                // name later drives the alphabetical tie-break in the maker.
                applicationDataList.put(cmpName, new AppPrefsPresetAppInfo(info.loadLabel(context.getPackageManager()).toString(), cmpName, isSystemApp));
            }
        }
        return applicationDataList;
    }

    /**
     * Only package names are sent per kind, and the returned package names are mapped back onto
     * the caller's components. Several activities from one package therefore all survive the
     * filter. Any exception is printed, and whatever was collected so far is returned, possibly an
     * empty map, which the caller treats as no answer.
     */
    public Map<String, List<ComponentName>> getAutoSelect(Map<String, List<ComponentName>> input) {
        LauncherApplication launcherApplication = LauncherApplication.getInstance();
        HomepackbuzzAppsServiceClient client = launcherApplication.getHomepackbuzzAppsServiceClient();
        Map<String, List<ComponentName>> resultData = new HashMap<String, List<ComponentName>>();
        try {
            Map<String, List<String>> requestData = new HashMap<String, List<String>>();
            for (String key : input.keySet()) {
                List<ComponentName> componentNames = input.get(key);
                List<String> packageNames = new ArrayList<String>();
                for (ComponentName cmpName : componentNames) {
                    packageNames.add(cmpName.getPackageName());
                }
                requestData.put(key, packageNames);
            }

            AppPreferenceAutoSelectResponse response = client.getAutoSelect(requestData);

            for (String kind : response.keySet()) {
                // Kinds the service returns that were not asked for are ignored.
                if (input.containsKey(kind)) {
                    List<ComponentName> resultCmpNames = new ArrayList<ComponentName>();
                    List<ComponentName> componentNames = input.get(kind);
                    List<String> resultPackageNames = response.get(kind);
                    for (ComponentName cmpName : componentNames) {
                        // Example: the input is [a/.Main, b/.Main] and the response lists only
                        // "a", so the result for that kind is [a/.Main].
                        if (resultPackageNames.contains(cmpName.getPackageName())) {
                            resultCmpNames.add(cmpName);
                        }
                    }
                    resultData.put(kind, resultCmpNames);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resultData;
    }

    /**
     * Only application shortcuts that are direct children of a Panel under the desktop are
     * collected, in panel order and with duplicates kept. Other item types are not visited.
     */
    public List<ComponentName> getShortcutInDesktop() {
        List<ComponentName> shortcutList = new ArrayList<ComponentName>();
        if (desktop != null) {
            for (AbsItem container : desktop.children()) {
                if (container instanceof Panel) {
                    Panel panel = (Panel) container;
                    for (AbsItem absItem : panel.children()) {
                        if ((absItem instanceof ShortcutItem)) {
                            ShortcutItem shortcutItem = (ShortcutItem) absItem;
                            if (shortcutItem.isApplication()) {
                                shortcutList.add(shortcutItem.getComponentName());
                            }
                        }
                    }
                }
            }
        }
        return shortcutList;
    }

    /**
     * Trims cmpNames in place so that, among components found in the all-apps model, only those
     * with the highest launch count remain. Components not found in the model are left untouched.
     * Example: counts 5, 2 and 5 leave the two with 5, while counts of all zero remove nothing.
     */
    public void executeCountOrder(List<ComponentName> cmpNames) {
        if (allApps == null || allApps.getChildCount() == 0) {
            return;
        } else {
            List<ApplicationItem> appItems = allApps.getAllApplicationItems();
            int launchCount = 0;
            List<ApplicationItem> appItemListFromParam = new ArrayList<ApplicationItem>();
            for (ComponentName cmpName : cmpNames) {
                for (ApplicationItem appItem : appItems) {
                    if (appItem.getComponentName().equals(cmpName)) {
                        appItemListFromParam.add(appItem);
                        if (launchCount < appItem.getLaunchCount()) {
                            launchCount = appItem.getLaunchCount();
                        }
                    }
                }
            }
            for (ApplicationItem item : appItemListFromParam) {
                if (item.getLaunchCount() < launchCount) {
                    // remove(Object) drops only the first matching entry of the list.
                    cmpNames.remove(item.getComponentName());
                }
            }
        }

    }

    /**
     * Replaces cmpNames, order preserved, with the candidates that also appear as desktop
     * shortcuts, and returns true. If none overlap or the shortcut list is empty, the list is left
     * as it was and false is returned. Example: [x, y, z] with shortcuts [z, x] becomes [x, z].
     */
    public boolean refreshPrestCandidateFromShortcutInDesktop(List<ComponentName> cmpNames, List<ComponentName> shortcutList) {
        boolean isRefresh = false;
        List<ComponentName> result = new ArrayList<ComponentName>();
        if (shortcutList.size() > 0) {
            for (ComponentName cmpName : cmpNames) {
                if (shortcutList.contains(cmpName)) {
                    result.add(cmpName);
                }
            }
        }
        if (result.size() > 0) {
            cmpNames.clear();
            cmpNames.addAll(result);
            isRefresh = true;
        }
        return isRefresh;
    }

    public ComponentName getPresetCandidateFromSystemAppKind(FakeItemData.SystemAppKind.CachedActivityInfo cachedActivityInfo, String appKind) {
        ComponentName cmpName = null;
        try {
            // The kind is upper-cased with an English locale so it matches the enum constant
            // names. An unknown kind, a null kind or a failed lookup all end in the swallowed
            // exception and a null result.
            FakeItemData.SystemAppKind systemAppKind = FakeItemData.SystemAppKind.valueOf(appKind.toUpperCase(Locale.ENGLISH));
            cmpName = FakeItemData.SystemAppKind.findLauncherActivityFromKindByCache(context, cachedActivityInfo, systemAppKind);
        } catch (Exception e) {
        }
        return cmpName;
    }

    public void updateAppPreference(String appKind, String cmpName) {
        // The component arrives as a string and is converted by ComponentNameMapper before it is
        // stored for the kind.
        LauncherApplication.getInstance().getObvaTorPrefDao().updatePrefsValue(appKind, ComponentNameMapper.unmarshall(cmpName));
    }

    /**
     * Holds the label, component and system flag for one app. The label is what the maker compares
     * when several candidates remain.
     */
    public class AppPrefsPresetAppInfo {
        private String name;
        private ComponentName componentName;
        private boolean isSystemApp;

        public AppPrefsPresetAppInfo(String name, ComponentName componentName, boolean isSystemApp) {
            this.name = name;
            this.componentName = componentName;
            this.isSystemApp = isSystemApp;
        }

        public String getName() {
            return name;
        }

        public ComponentName getComponentName() {
            return componentName;
        }

        public boolean isSystemApp() {
            return isSystemApp;
        }
    }
}
