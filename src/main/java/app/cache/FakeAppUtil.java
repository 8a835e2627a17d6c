/*
 * Works out which app a launcher item stands for, whether it is a real item or a fake placeholder,
 * and derives the placeholder's state from that. Real items give their component through
 * getComponentName2. Fake ones go through getFakeComponentName, which prefers the launcher
 * activity found for the item's system app kind and falls back to the stored component.
 * getFakeType, getApplicationData and checkItem build on these lookups, and the delete-logging
 * helpers just return the package names.
 */
package app.cache;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import app.support.CommonUtils2;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.view.FakeAppIconDrawable;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AppWidgetItem;
import com.quabevik.aqua.launcher.model.ApplicationData;
import com.quabevik.aqua.launcher.model.ApplicationDataCache;
import com.quabevik.aqua.launcher.model.CellItem;
import com.quabevik.aqua.launcher.model.FakeItemData;
import com.quabevik.aqua.launcher.model.FakeableItem;
import com.quabevik.aqua.launcher.model.ShortcutItem;

import java.util.Arrays;

public class FakeAppUtil {
    /**
     * isBlockedPackage uses binarySearch, which needs this array sorted, so keep the entries in
     * sorted order when adding more.
     */
    public static final String[] blockedPackages = {"com.iloen.melon"};

    /**
     * Only shortcuts that point at an application, and widgets, yield a component; any other item,
     * including a non-application shortcut, gives null.
     */
    public static ComponentName getComponentName2(AbsItem item) {
        if (item instanceof ShortcutItem) {
            ShortcutItem shortcutItem = (ShortcutItem) item;
            if (shortcutItem.isApplication())
                return shortcutItem.getApplicationData().getComponentName();

        } else if (item instanceof AppWidgetItem) {
            return ((AppWidgetItem) item).getProviderName();

        }
        return null;
    }

    public static String getPackageName(AbsItem item) {
        ComponentName componentName = getComponentName2(item);
        return componentName != null ? componentName.getPackageName() : null;
    }

    /**
     * Returns null for anything isFakeItem rejects. A blocked stored package wins over the kind
     * lookup, so its stored component is kept even when a system app of that kind can be resolved.
     */
    public static ComponentName getFakeComponentName(AbsItem item) {
        if (isFakeItem(item)) {
            FakeItemData fakeItemData = ((FakeableItem)item).getFakeData();
            FakeItemData.SystemAppKind systemAppKind = fakeItemData.getSystemAppKind();
            ComponentName origAppComponent = fakeItemData.getAppComponentName();
            ComponentName componentName = null;

            if (systemAppKind != null) {
                if (origAppComponent != null && isBlockedPackage(origAppComponent.getPackageName())) {
                    componentName = origAppComponent;
                } else {
                    PackageManager pm = LauncherApplication.getInstance2().getPackageManager();
                    ComponentName c = FakeItemData.SystemAppKind.findLauncherActivityFromKind(pm, systemAppKind);
                    if (c != null)
                        componentName = c;
                }
            }

            // Reached with null when the item has no system app kind or the kind lookup found
            // nothing, so the stored component is the fallback.
            if (componentName == null)
                componentName = fakeItemData.getAppComponentName();
            return componentName;
        }
        return null;
    }

    public static String getFakePackageName(AbsItem item) {
        ComponentName componentName = getFakeComponentName(item);
        return componentName != null ? componentName.getPackageName() : null;
    }

    /**
     * View-only items are tagged before any package check. Widgets always get a type once they
     * have a fake component: DownloadApp when CommonUtils2.hasPackage is false, else Bind. Other
     * items only get DownloadApp; they get null when the package is present or the item isn't
     * fake.
     */
    public static FakeAppIconDrawable.FakeType getFakeType(Context context, AbsItem item) {
        if (item.isViewOnly()) {
            return FakeAppIconDrawable.FakeType.ViewOnly;
        }

        ComponentName fakeComponent = FakeAppUtil.getFakeComponentName(item);
        if (fakeComponent != null) {
            boolean isPkgInstalled = CommonUtils2.hasPackage(context, fakeComponent.getPackageName());
            if (item instanceof AppWidgetItem) {
                return !isPkgInstalled ? FakeAppIconDrawable.FakeType.DownloadApp : FakeAppIconDrawable.FakeType.Bind;
            }
            if (!isPkgInstalled)
                return FakeAppIconDrawable.FakeType.DownloadApp;
        }
        return null;
    }

    /**
     * With forceFake and a fake item, the stored component is used as is. Otherwise a system app
     * kind, unless its package is blocked, picks the cache entry for the resolved launcher
     * activity. A miss falls back to the stored component, or to the fake component if none is
     * stored. The fake data is read without a null check, so callers must pass a shortcut that has
     * it.
     */
    public static ApplicationData getApplicationData(Context context, ShortcutItem item, ApplicationDataCache applicationDataCache, boolean forceFake) {
        if (forceFake && item.isFake())
            return applicationDataCache.get(item.getFakeData().getAppComponentName(), 0);

        ComponentName fakeComponent = FakeAppUtil.getFakeComponentName(item);

        FakeItemData fakeItemData = item.getFakeData();
        FakeItemData.SystemAppKind systemAppKind = fakeItemData.getSystemAppKind();

        ApplicationData applicationData = null;
        String fakePackageName = fakeComponent != null ? fakeComponent.getPackageName() : null;

        if (systemAppKind != null && !isBlockedPackage(fakePackageName)) {
            ComponentName componentName = FakeItemData.SystemAppKind.findLauncherActivityFromKind(context.getPackageManager(), systemAppKind);
            if (componentName != null)
                applicationData = applicationDataCache.get(componentName, 0);
        }
        if (applicationData == null) {
            ComponentName storedComponent = fakeItemData.getAppComponentName();
            applicationData = applicationDataCache.get(storedComponent != null ? storedComponent : fakeComponent, 0);
        }
        return applicationData;
    }

    /**
     * Null means there is nothing to block, so the method returns false instead of handing null to
     * binarySearch.
     */
    public static boolean isBlockedPackage(String packageName) {
        if (packageName == null)
            return false;
        return Arrays.binarySearch(blockedPackages, packageName) >= 0;
    }

    /**
     * Before its view is made, a placeholder (not a widget, which keeps its fake data until bound)
     * whose app is installed by now stops being a placeholder, as PackageUpdateManager does on
     * install: a shortcut takes the app's data. Inferred from the call site and this class's members.
     */
    public static void checkItem(CellItem item) {
        if (isFakeItem(item) && !(item instanceof AppWidgetItem)) {
            String fakePackageName = getFakePackageName(item);
            if (fakePackageName != null && CommonUtils2.hasPackage(LauncherApplication.getInstance2(), fakePackageName)) {
                ApplicationData appData = item instanceof ShortcutItem
                        ? LauncherApplication.getInstance2().getApplicationDataCache().get(getFakeComponentName(item), 1) : null;
                // The cast holds because appData is non-null only for a ShortcutItem; the fake
                // data is cleared for any non-widget fakeable item either way.
                if (appData != null) ((ShortcutItem) item).setApplicationData(appData);
                ((FakeableItem) item).setFakeData(null);
            }
        }
    }

    public static boolean isFakeItem(AbsItem item) {
        // The instanceof test guards the cast, so items that aren't fakeable are simply not fake.
        return item instanceof FakeableItem && ((FakeableItem)item).isFake();
    }

    /** Same test as isFakeItem; the popup's delete logs fake items apart, as DeleteZone does. */
    public static boolean isFakeApp(AbsItem item) {
        return isFakeItem(item);
    }

    /** The value a fake item's delete is logged with: its fake package name (null skips logging). */
    public static String getFakeAppDetailType(AbsItem item) {
        return getFakePackageName(item);
    }

    /** The value a real item's delete is logged with: its package name (null skips logging). */
    public static String getNormalAppDetailType(AbsItem item) {
        return getPackageName(item);
    }
}
