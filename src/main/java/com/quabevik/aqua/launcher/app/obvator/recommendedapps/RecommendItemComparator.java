/*
 * Orders recommendation items for a target app kind. An item found in the application data cache
 * sorts before one that is not found. When both are found and the kind names a
 * FakeItemData.SystemAppKind constant, system applications come first. After that, items whose own
 * kind equals the target kind come first, and remaining ties fall back to launch counts taken from
 * the loaded AllApps list. The inner comparators are chained in that order and share the outer
 * appKind, cache and comparator instances.
 */
package com.quabevik.aqua.launcher.app.obvator.recommendedapps;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.view.appdrawer.ApplicationComparator;
import com.quabevik.aqua.launcher.model.AllApps;
import com.quabevik.aqua.launcher.model.ApplicationData;
import com.quabevik.aqua.launcher.model.ApplicationDataCache;
import com.quabevik.aqua.launcher.model.ApplicationItem;
import com.quabevik.aqua.launcher.model.FakeItemData;

import java.util.Comparator;
import java.util.List;

public class RecommendItemComparator implements Comparator<RecommendItem>{
    private String appKind;
    private boolean isSystemAppKind = false;
    private ApplicationDataCache appDataCache;

    private AppLaunchCountComparator appLaunchCountComparator;
    private AppKindComparator appKindComparator;
    private SystemAppComparator systemAppComparator;

    public RecommendItemComparator(String appKind) {
        this.appKind = appKind;
        appDataCache = LauncherApplication.getInstance().getApplicationDataCache();
        // Worked out once here, because the kind does not change for the comparator's lifetime.
        isSystemAppKind = isSystemAppKind(appKind);

        appLaunchCountComparator = new AppLaunchCountComparator();
        appKindComparator = new AppKindComparator();
        systemAppComparator = new SystemAppComparator();
    }

    @Override
    public int compare(RecommendItem lhs, RecommendItem rhs) {
        int result = 1;

        ApplicationData appData1 = appDataCache.get(lhs.getComponentName(), 1);
        ApplicationData appData2 = appDataCache.get(rhs.getComponentName(), 1);

        // Cache presence decides first: for example, a found lhs and a missing rhs give -1, so the
        // found item sorts earlier.
        if (appData1 != null && appData2 == null) {
            result = -1;
        } else if (appData1 == null && appData2 != null) {
            result = 1;
        } else {
            if (appData1 == null && appData2 == null) {
                result = appKindComparator.compare(lhs, rhs);
            } else {
                // Both items were found in the cache here, so SystemAppComparator may dereference
                // both without null checks.
                if (isSystemAppKind)
                    result = systemAppComparator.compare(lhs, rhs);
                else
                    result = appKindComparator.compare(lhs, rhs);
            }
        }

        return result;
    }

    /**
     * True only if appKind equals the name() of a SystemAppKind constant; a null appKind gives
     * false.
     */
    private boolean isSystemAppKind(String appKind) {
        boolean result = false;

        for (FakeItemData.SystemAppKind systemAppKind : FakeItemData.SystemAppKind.values()) {
            if (systemAppKind.name().equals(appKind)) {
                result = true;
                break;
            }
        }

        return result;
    }

    /**
     * Needs both items to be present in the cache, which the outer compare ensures before it calls
     * this. When both items are system apps, or neither is, the kind rule decides.
     */
    private class SystemAppComparator implements Comparator<RecommendItem> {
        @Override
        public int compare(RecommendItem lhs, RecommendItem rhs) {
            int result = 1;

            ApplicationData appData1 = appDataCache.get(lhs.getComponentName(), 1);
            ApplicationData appData2 = appDataCache.get(rhs.getComponentName(), 1);

            if (appData1.isSystemApplication() && !appData2.isSystemApplication()) {
                result = -1;
            } else if (!appData1.isSystemApplication() && appData2.isSystemApplication()) {
                result = 1;
            } else {
                if (appData1.isSystemApplication() && appData2.isSystemApplication()) {
                    result = appKindComparator.compare(lhs, rhs);
                } else {
                    result = appKindComparator.compare(lhs, rhs);
                }
            }

            return result;
        }
    }

    private class AppKindComparator implements Comparator<RecommendItem> {
        @Override
        public int compare(RecommendItem lhs, RecommendItem rhs) {
            int result = 1;

            // A null or "Unknown" target kind skips the kind rule. Otherwise, for target "X", an
            // lhs of kind "X" and an rhs of another kind give -1.
            if (appKind == null || "Unknown".equals(appKind)) {
                result = appLaunchCountComparator.compare(lhs, rhs);
            } else {
                if (appKind.equals(lhs.getAppKind()) && !appKind.equals(rhs.getAppKind())) {
                    result = -1;
                } else if (!appKind.equals(lhs.getAppKind()) && appKind.equals(rhs.getAppKind())) {
                    result = 1;
                } else {
                    result = appLaunchCountComparator.compare(lhs, rhs);
                }
            }

            return result;
        }
    }

    private class AppLaunchCountComparator implements Comparator<RecommendItem> {
        /**
         * AllApps is captured once when this comparator is created; if it was null then, every
         * comparison returns 0.
         */
        private AllApps allApps;
        private ApplicationComparator.LaunchCountComparator launchCountComparator;
        {
            allApps = LauncherApplication.getInstance().getAllApps();
            launchCountComparator = new ApplicationComparator.LaunchCountComparator();
        }

        @Override
        public int compare(RecommendItem lhs, RecommendItem rhs) {
            int result = 0;

            if (allApps != null) {
                List<ApplicationItem> allAppsList = allApps.getAllApplicationItems();
                ApplicationItem appItem1 = null;
                ApplicationItem appItem2 = null;
                // Scans the whole app list on every comparison, so the cost grows with the number
                // of apps. Because of the else-if, two items with the same component name leave
                // appItem2 null, and the result is 0.
                for (ApplicationItem appItem : allAppsList) {
                    if (appItem.getComponentName().equals(lhs.getComponentName())) {
                        appItem1 = appItem;
                    } else if (appItem.getComponentName().equals(rhs.getComponentName())) {
                        appItem2 = appItem;
                    }
                }

                // If either item is missing from AllApps, the pair counts as equal and the earlier
                // rules decide the order.
                if (appItem1 == null || appItem2 == null) {
                    result = 0;
                } else {
                    result = launchCountComparator.compare(appItem1, appItem2);
                }
            }

            return result;
        }
    }
}
