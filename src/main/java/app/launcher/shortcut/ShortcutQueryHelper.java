/*
 * Converts pinned-shortcut intents into shortcut handles and lists pinned shortcuts through the
 * platform LauncherApps service; the two methods work independently.
 */
package app.launcher.shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.content.pm.ShortcutInfo;
import android.os.Process;
import android.os.UserHandle;

import com.quabevik.aqua.launcher.app.shortcut.LauncherShortcutCompat;
import com.quabevik.aqua.launcher.model.ShortcutItem;

import java.util.Collections;
import java.util.List;

public class ShortcutQueryHelper {
    public final LauncherApps launcherApps;

    public ShortcutQueryHelper(Context context) {
        // The service is looked up once per helper and reused for every query.
        launcherApps = (LauncherApps) context.getSystemService(
                Context.LAUNCHER_APPS_SERVICE);
    }

    /**
     * Returns null unless the intent carries the pinned-shortcut category. The id and package
     * extras are read as they are and paired with the calling process's user.
     */
    public static LauncherShortcutCompat toCompat(ShortcutItem shortcutItem) {
        LauncherShortcutCompat launcherShortcutCompat = null;
        final Intent intent = shortcutItem.getIntent();
        if (intent != null && intent.hasCategory(
                "com.quabevik.aqua.launcher.home.intent.category.PINNED_SHORTCUT")) {
            launcherShortcutCompat = new LauncherShortcutCompat(
                    intent.getStringExtra("com.quabevik.aqua.launcher.home.intent.extra.SHORTCUT_ID"),
                    intent.getStringExtra("com.quabevik.aqua.launcher.home.intent.extra.SHORTCUT_PACKAGENAME"),
                    Process.myUserHandle());
        }
        return launcherShortcutCompat;
    }

    /**
     * Only pinned shortcuts are queried, and a null package leaves the query unfiltered by
     * package. SecurityException or IllegalStateException from the service, as well as a null
     * answer, become an empty list, so callers never get null.
     */
    public List<ShortcutInfo> getShortcuts(String packageName, UserHandle userHandle) {
        List<ShortcutInfo> result;
        final LauncherApps.ShortcutQuery shortcutQuery = new LauncherApps.ShortcutQuery();
        shortcutQuery.setQueryFlags(LauncherApps.ShortcutQuery.FLAG_MATCH_PINNED);
        if (packageName != null) {
            shortcutQuery.setPackage(packageName);
            shortcutQuery.setActivity(null);
            shortcutQuery.setShortcutIds(null);
        }
        try {
            result = launcherApps.getShortcuts(shortcutQuery, userHandle);
        } catch (SecurityException | IllegalStateException e) {
            result = null;
        }
        if (result == null) {
            result = Collections.emptyList();
        }
        return result;
    }
}
