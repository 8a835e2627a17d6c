package helper.shortcut;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.model.ApplicationData;
import com.quabevik.aqua.launcher.model.ShortcutItem;

import java.util.List;

/**
 * Matches the floating launcher's shortcuts against package events. A promoted (fake) app
 * shortcut becomes the app's shortcut once the app is installed; an app shortcut whose app is gone
 * stays, and launching it leads to the app's store page instead.
 */
public class ShortcutMatcher {

    private static String packageOf(ShortcutItem item) {
        if (item.isFake()) {
            ComponentName cn = item.getFakeData().getAppComponentName();
            return cn == null ? null : cn.getPackageName();
        }
        if (item.isApplication()) {
            ComponentName cn = item.getApplicationData().getComponentName();
            return cn == null ? null : cn.getPackageName();
        }
        return null;
    }

    private static List<ApplicationData> installedApps(String pkgName) {
        return LauncherApplication.getInstance().getApplicationDataCache().getAppDataListByPackageName(pkgName, 1);
    }

    /** A fake shortcut of the added package takes the installed app's data; true when it did. */
    public static boolean handlePackageAdded(ShortcutItem item, String pkgName) {
        if (!item.isFake() || !pkgName.equals(packageOf(item)))
            return false;
        List<ApplicationData> apps = installedApps(pkgName);
        if (apps == null || apps.isEmpty())
            return false;
        item.setApplicationData(apps.get(0));
        item.setFakeData(null);
        return true;
    }

    /** An app shortcut of the updated package takes the fresh data of its component; true when it did. */
    public static boolean handlePackageUpdated(ShortcutItem item, String pkgName) {
        if (item.isFake() || !item.isApplication() || !pkgName.equals(packageOf(item)))
            return false;
        List<ApplicationData> apps = installedApps(pkgName);
        if (apps == null)
            return false;
        ComponentName cn = item.getApplicationData().getComponentName();
        for (ApplicationData app : apps) {
            if (cn.equals(app.getComponentName())) {
                item.setApplicationData(app);
                return true;
            }
        }
        return false;
    }

    /** True when the shortcut belongs to the removed package, so the caller shows the change. */
    public static boolean handlePackageRemoved(ShortcutItem item, String pkgName) {
        return !item.isFake() && item.isApplication() && pkgName.equals(packageOf(item));
    }

    /**
     * For an intent aimed at a package that is not installed, the store page of that package;
     * null when the intent names no package or the package is installed.
     */
    public static Intent getRedirectIntent(Intent intent) {
        String pkgName = intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
        if (pkgName == null)
            return null;
        try {
            LauncherApplication.getInstance().getPackageManager().getPackageInfo(pkgName, 0);
            return null;
        } catch (PackageManager.NameNotFoundException e) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkgName));
        }
    }
}
