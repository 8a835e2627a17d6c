/*
 * Collects app data from three launcher sources: the all-apps model, the launcher activities the
 * system reports, and application shortcuts placed on desktop panels. The constructor only stores
 * the context, the all-apps model and the desktop. Each method reads them on its own, so no call
 * order is required, and any of the three may be null. filterMostLaunched trims a caller's list in
 * place by launch count. buildAppMap turns either the all-apps model or, without it, the system's
 * launcher activities into an ordered map. getPanelComponentNames walks the desktop's panels.
 */
package app.quatalio;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;

import app.cache.SystemUtil;

import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AllApps;
import com.quabevik.aqua.launcher.model.ApplicationItem;
import com.quabevik.aqua.launcher.model.Desktop;
import com.quabevik.aqua.launcher.model.FakeItemData;
import com.quabevik.aqua.launcher.model.Panel;
import com.quabevik.aqua.launcher.model.ShortcutItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppListBuilder {
    public Context context;
    public AllApps allApps;
    public Desktop desktop;

    public AppListBuilder(Context context, AllApps allApps, Desktop desktop) {
        this.context = context;
        this.allApps = allApps;
        this.desktop = desktop;
    }

    // Keeps only the most launched of the given components.
    public void filterMostLaunched(List<ComponentName> componentNameList) {
        // With no all-apps model, or an empty one, the caller's list is left exactly as given.
        if (allApps == null || allApps.getChildCount() == 0) {
            return;
        }

        List<ApplicationItem> allMatchingApp = allApps.getAllApplicationItems();

        List<ApplicationItem> matchedItems = new ArrayList<ApplicationItem>();
        // Each name is checked against every application item, so the cost is names times items;
        // matches are collected along with the highest launch count seen, starting from 0.
        int maxCount = 0;
        for (ComponentName componentName : componentNameList) {
            for (ApplicationItem item : allMatchingApp) {
                if (item.getComponentName().equals(componentName)) {
                    matchedItems.add(item);
                    if (maxCount < item.getLaunchCount()) {
                        maxCount = item.getLaunchCount();
                    }
                }
            }
        }

        // Matches below the maximum are removed from the caller's list, which therefore has to be
        // mutable. Ties at the maximum all stay, and names with no matching item are never
        // removed. Example: launch counts 3, 7 and 7 give maxCount 7, so only the name with count
        // 3 is dropped; if every count is 0, nothing is dropped.
        for (ApplicationItem item : matchedItems) {
            if (item.getLaunchCount() < maxCount) {
                componentNameList.remove(item.getComponentName());
            }
        }
    }

    public Map<ComponentName, AppInfoEntry> buildAppMap(FakeItemData.SystemAppKind.CachedActivityInfo cachedActivityInfoList) {
        // A LinkedHashMap keeps entries in the order the source lists them; a repeated component
        // name replaces the earlier entry's value but keeps its first position.
        Map<ComponentName, AppInfoEntry> appMap = new LinkedHashMap<ComponentName, AppInfoEntry>();

        // The all-apps model takes priority and the system is consulted only when it is null, so
        // an empty but non-null model yields an empty map.
        if (allApps != null) {
            List<ApplicationItem> appList = allApps.getAllApplicationItems();
            for (ApplicationItem applicationItem : appList) {
                appMap.put(applicationItem.getComponentName(), new AppInfoEntry(applicationItem.getTitle(), applicationItem.getComponentName(), applicationItem.isSystemApplication()));
            }
        } else {
            List<ActivityInfo> launcherActivityList = new ArrayList<ActivityInfo>();
            // Without a cached list the launcher activities are queried from the system; if that
            // query returns null, the list stays empty and so does the map.
            if (cachedActivityInfoList == null) {
                List<ResolveInfo> launcherActivityResolves = SystemUtil.getLauncherActivities(context);
                if (launcherActivityResolves != null) {
                    launcherActivityList = new ArrayList<ActivityInfo>();
                    for (ResolveInfo resolveInfo : launcherActivityResolves) {
                        launcherActivityList.add(resolveInfo.activityInfo);
                    }
                }
            } else {
                launcherActivityList = cachedActivityInfoList.activityInfos;
            }

            for (ActivityInfo activity : launcherActivityList) {
                // An app counts as a system app when its ApplicationInfo has the FLAG_SYSTEM bit
                // set.
                boolean isSystemApp = (activity.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                ComponentName componentName = new ComponentName(activity.packageName, activity.name);
                // The title is the activity label loaded through the PackageManager and converted
                // to a plain String.
                appMap.put(componentName, new AppInfoEntry(activity.loadLabel(context.getPackageManager()).toString(), componentName, isSystemApp));
            }
        }
        return appMap;
    }

    /**
     * Returns the component names of application shortcuts sitting directly inside desktop panels,
     * in desktop and panel order with repeats kept. Items outside panels and non-application
     * shortcuts are skipped, and a null desktop gives an empty list.
     */
    public List<ComponentName> getPanelComponentNames() {
        List<ComponentName> panelList = new ArrayList<ComponentName>();
        if (desktop != null) {
            for (AbsItem item : desktop.children()) {
                if (item instanceof Panel) {
                    for (AbsItem panelItem : ((Panel) item).children()) {
                        if (panelItem instanceof ShortcutItem) {
                            ShortcutItem shortcutItem = (ShortcutItem) panelItem;
                            if (shortcutItem.isApplication()) {
                                panelList.add(shortcutItem.getComponentName());
                            }
                        }
                    }
                }
            }
        }
        return panelList;
    }

    /**
     * Declared as an inner class rather than a static one, so each entry is tied to the
     * AppListBuilder instance that created it in buildAppMap.
     */
    public class AppInfoEntry {
        public String title;

        public AppInfoEntry(String title, ComponentName componentName, boolean isSystemApp) {
            this.title = title;
        }
    }
}
