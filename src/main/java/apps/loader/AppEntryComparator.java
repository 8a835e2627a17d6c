/*
 * Orders AppEntry objects through layered comparators that share the kind name and the application
 * data cache. The top level puts entries with cached application data first. When both have data
 * and the kind names a system app kind, system apps go ahead of others. CategoryComparator then
 * puts entries of the requested kind first. AllAppsComparator breaks the remaining ties by launch
 * count among the installed app items.
 */
package apps.loader;

import android.content.ComponentName;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.view.appdrawer.LaunchCountComparator;
import com.quabevik.aqua.launcher.model.AllApps;
import com.quabevik.aqua.launcher.model.ApplicationData;
import com.quabevik.aqua.launcher.model.ApplicationDataCache;
import com.quabevik.aqua.launcher.model.ApplicationItem;
import com.quabevik.aqua.launcher.model.FakeItemData;

import java.util.Comparator;

public class AppEntryComparator implements Comparator {

    public ApplicationDataCache appDataCache;
    public String kindName;
    public boolean isSystemKind = false;

    public AllAppsComparator allAppsComparator;
    public CategoryComparator categoryComparator;
    public SystemAppComparator systemAppComparator;

    public AppEntryComparator(String kindName) {
        this.kindName = kindName;
        this.appDataCache = LauncherApplication.getInstance().getApplicationDataCache();

        // The kind counts as a system kind only when it equals the name of one of the
        // SystemAppKind constants.
        for(FakeItemData.SystemAppKind ka : FakeItemData.SystemAppKind.values()) {
            if(ka.name().equals(kindName)) {
                isSystemKind = true;
                break;
            }
        }

        this.allAppsComparator = new AllAppsComparator();
        this.categoryComparator = new CategoryComparator();
        this.systemAppComparator = new SystemAppComparator();
    }

    public class AllAppsComparator implements Comparator<AppEntry> {

        public AllApps allApps;
        public LaunchCountComparator itemComparator;

        public AllAppsComparator() {
            this.allApps = LauncherApplication.getInstance().getAllApps();
            this.itemComparator = new LaunchCountComparator();
        }

        @Override
        public int compare(AppEntry e1, AppEntry e2) {
            // Without an app list, every pair compares equal and the sort keeps its input order.
            if(this.allApps == null) return 0;

            ApplicationItem a1 = null;
            ApplicationItem a2 = null;
            // Each comparison scans the whole app list, and when several items match a component
            // the last one wins.
            for(ApplicationItem item : allApps.getAllApplicationItems()) {
               if(item.getComponentName().equals(e1.getComponentName()))
                   a1 = item;
               if(item.getComponentName().equals(e2.getComponentName()))
                   a2 = item;
            }

            // Entries missing from the app list sort after those present and tie with each other.
            if(a1 == null && a2 == null)
                return 0;
            if(a1 == null)
                return 1;
            if(a2 == null)
                return -1;

            return this.itemComparator.compare(a1, a2);
        }
    }

    public class CategoryComparator implements Comparator<AppEntry> {

        @Override
        public int compare(AppEntry e1, AppEntry e2) {
            // A null or "Unknown" kind skips kind grouping and uses launch count order alone.
            if(kindName == null || "Unknown".equals(kindName)) {
                return allAppsComparator.compare(e1, e2);
            }

            // entries of the requested kind come first
            if(kindName.equals(e1.getKind()) && !kindName.equals(e2.getKind())) {
                return -1;
            }
            else if(!kindName.equals(e1.getKind()) && kindName.equals(e2.getKind())) {
                return 1;
            }
            return allAppsComparator.compare(e1, e2);
        }
    }

    public class SystemAppComparator implements Comparator<AppEntry> {

        @Override
        public int compare(AppEntry e1, AppEntry e2) {
            // Both cache lookups must return data; the top-level comparator calls this comparator
            // only after checking that both are non-null.
            ApplicationData a1 = appDataCache.get(e1.getComponentName(), 1);
            ApplicationData a2 = appDataCache.get(e2.getComponentName(), 1);

            if(a1.isSystemApplication() && !a2.isSystemApplication()) {
                return -1;
            }
            else if(!a1.isSystemApplication() && a2.isSystemApplication()) {
                return 1;
            }
            else if(a1.isSystemApplication() && a2.isSystemApplication()) {
                return categoryComparator.compare(e1, e2);
            }
            return categoryComparator.compare(e1, e2);
        }
    }

    @Override
    public int compare(Object o1, Object o2) {
        AppEntry e1 = (AppEntry)o1;
        AppEntry e2 = (AppEntry)o2;
        // Whether the cache holds data for each component decides the first level of ordering.
        ApplicationData a1 = appDataCache.get(e1.getComponentName(), 1);
        ApplicationData a2 = appDataCache.get(e2.getComponentName(), 1);

        // entries with cached application data sort first
        if(a1 != null && a2 == null)
            return -1;
        else if(a1 == null && a2 != null)
            return 1;
        else if(a1 == null && a2 == null)
            return categoryComparator.compare(e1, e2);
        else {
            if(isSystemKind) {
                return systemAppComparator.compare(e1, e2);
            }
            return categoryComparator.compare(e1, e2);
        }
    }

}
