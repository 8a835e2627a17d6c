/*
 * Reads and saves the app-kind matching items kept by the ObvaTor prefs DAO under a one-week
 * refresh rule. getMatchingItems returns items only when a refresh is forced, the store is empty,
 * or the last save is over a week old; otherwise it returns an empty list. An empty store yields
 * default items built from DefaultAppKinds. saveMatchingItems stamps the update time before
 * replacing every stored item.
 */
package app.quatalio;

import android.content.Context;

import app.obvator.DefaultAppKinds;
import app.launcher.kind.IntPair;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.model.dao.ObvaTorPrefsDao;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ObvaTorHelper {

    public static List<AppMatchItem> getMatchingItems(Context context, boolean forceFromSystem) {
        List<AppMatchItem> dbItems = LauncherApplication.getInstance2().getObvaTorPrefsDao().findAll();
        boolean forceRefresh = forceFromSystem || dbItems.size() == 0;
        long lastUpdateTime = PrefsKeys.appPreferenceLastUpdateTime.getValue(context);
        // The stored time defaults to 0, so before any save the difference is huge and a refresh
        // always runs. Example: a save 8 days ago gives 691200000 ms, which is above the limit. A
        // save 3 days ago gives 259200000 ms, so with stored items and no force the method returns
        // an empty list.
        long deltaTime = System.currentTimeMillis() - lastUpdateTime;

        List<AppMatchItem> matchItemsResult = new ArrayList<AppMatchItem>();
        // 604800000 ms is one week.
        if (forceRefresh | ((deltaTime > 604800000L) ? true : false)) {
            if (dbItems.size() == 0) {
                // build default items.
                matchItemsResult = new ArrayList<AppMatchItem>();
                LinkedHashMap<String, IntPair> defaultMap = (LinkedHashMap<String, IntPair>) DefaultAppKinds.defaultAppKinds;
                for (String kind : defaultMap.keySet()) {
                    IntPair pair = defaultMap.get(kind);
                    if (pair != null) {
                        // Each default keeps the kind as its title, the string resource pair.first
                        // in the packageName slot, and no component; null pairs are skipped and
                        // the map's order is kept.
                        matchItemsResult.add(new AppMatchItem(kind, context.getResources().getString(pair.first), null));
                    }
                }
            } else {
                matchItemsResult.addAll(dbItems);
            }
        }

        return matchItemsResult;
    }

    public static void saveMatchingItems(Context context, List<AppMatchItem> list) {
        ObvaTorPrefsDao dao = LauncherApplication.getInstance2().getObvaTorPrefsDao();
        PrefsKeys.appPreferenceLastUpdateTime.setValue(context, Long.valueOf(System.currentTimeMillis()));
        dao.refreshAll(list);
    }
}
