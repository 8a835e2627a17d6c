/*
 * Counts app launches by the container they were started from and, at most once a day, reports
 * each container's share of launches as analytics events. Counts live under the AppLaunchAvgPrefs
 * keys, which both public methods share. increaseLaunchCount adds to the total and to one
 * per-container count for each launch. postEventIfNeeded later turns these counts into bucketed
 * percentages, pushes four events through UserEventTrackingHelper, and then zeroes every count so
 * the next day starts fresh. Both public methods catch and print any exception rather than passing
 * it to the caller.
 */
package com.quabevik.aqua.launcher.analytics;

import android.content.Context;
import android.util.Log;

import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.AllApps;
import com.quabevik.aqua.launcher.model.ApplicationItem;
import com.quabevik.aqua.launcher.model.FavoriteApps;
import com.quabevik.aqua.launcher.model.FloatingLauncherApps;
import com.quabevik.aqua.launcher.model.ItemContainer;
import com.quabevik.aqua.launcher.model.ShortcutItem;
import com.quabevik.aqua.launcher.model.Workspace;
import com.quabevik.common.analytics.UserEventTrackingHelper;
import com.quabevik.common.util.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

public class AppLaunchAnalyticsHelper {

    private static final String TAG = "AppLaunchAnalytics";
    /**
     * Gates the dump call in postEventIfNeeded, so debug logging runs only when this is set to
     * true.
     */
    private static final boolean DEBUG = false;

    /**
     * Counts only an ApplicationItem, or a ShortcutItem whose isApplication() is true, and counts
     * nothing when parent is null. The total is raised before the container is matched. A parent
     * outside the four known classes therefore adds to the total but to no per-container count,
     * and the container shares then sum to under 100.
     */
    public static void increaseLaunchCount(Context context, AbsItem targetItem, Class<? extends ItemContainer> parent) {
        try{
            if (parent != null) {
                boolean increase = false;
                if (targetItem instanceof ApplicationItem) {
                    increase = true;
                } else if (targetItem instanceof ShortcutItem) {
                    ShortcutItem shortcutItem = (ShortcutItem)targetItem;
                    increase = shortcutItem.isApplication();
                }
                if (increase) {
                    long currentTotalLaunchCount = AppLaunchAvgPrefs.TOTAL_APP_LAUNCH_COUNT.getValue(context);
                    AppLaunchAvgPrefs.TOTAL_APP_LAUNCH_COUNT.setValue(context, currentTotalLaunchCount+1);
                    PrefsHelper.LongKey pref = null;
                    // Matching is by exact class name, so a subclass of Workspace or of the other
                    // containers does not match and falls through to no per-container count.
                    if (parent.getName().equals(Workspace.class.getName())) {
                        pref = AppLaunchAvgPrefs.APP_LAUNCH_COUNT_FROM_HOMESCREEN;
                    } else if (parent.getName().equals(AllApps.class.getName())) {
                        pref = AppLaunchAvgPrefs.APP_LAUNCH_COUNT_FROM_ALLAPPS;
                    } else if (parent.getName().equals(FavoriteApps.class.getName())) {
                        pref = AppLaunchAvgPrefs.APP_LAUNCH_COUNT_FROM_FAVORITE_APPS;
                    } else if (parent.getName().equals(FloatingLauncherApps.class.getName())) {
                        pref = AppLaunchAvgPrefs.APP_LAUNCH_COUNT_FROM_QUICK_ACCESS;
                    }
                    if (pref != null) {
                        long currentLaunchCount = pref.getValue(context);
                        pref.setValue(context, currentLaunchCount+1);
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing while the total is zero, which also keeps the divisions below from ever
     * dividing by zero.
     */
    public static void postEventIfNeeded(Context context) {
        try{
            long totalLaunchCount = AppLaunchAvgPrefs.TOTAL_APP_LAUNCH_COUNT.getValue(context);
            if (totalLaunchCount != 0) {
                // LAST_POST_TIME is recorded as now when it has no value yet, so the first post
                // waits a day after that.
                long currentTimeMills = System.currentTimeMillis();
                if (AppLaunchAvgPrefs.LAST_POST_TIME.getValue(context) == 0L) {
                    AppLaunchAvgPrefs.LAST_POST_TIME.setValue(context, currentTimeMills);
                }
                // post at most once a day
                if (AppLaunchAvgPrefs.LAST_POST_TIME.getValue(context)+86400000L <= currentTimeMills) {
                    // Buckets the total, using strict comparisons: 250 gives 200, 150 gives 100,
                    // 51 gives 50, 11 gives 10, and any total of 10 or less gives 0.
                    int groupOfCount = 0;
                    if (totalLaunchCount > 200) {
                        groupOfCount = 200;
                    } else if (totalLaunchCount > 100) {
                        groupOfCount = 100;
                    } else if (totalLaunchCount > 50) {
                        groupOfCount = 50;
                    } else if (totalLaunchCount > 10) {
                        groupOfCount = 10;
                    }
    
                    long launchCountHomescreen = AppLaunchAvgPrefs.APP_LAUNCH_COUNT_FROM_HOMESCREEN.getValue(context);
                    long launchCountAllApps = AppLaunchAvgPrefs.APP_LAUNCH_COUNT_FROM_ALLAPPS.getValue(context);
                    long launchCountFavoriteApps = AppLaunchAvgPrefs.APP_LAUNCH_COUNT_FROM_FAVORITE_APPS.getValue(context);
                    long launchCountQuickAccess = AppLaunchAvgPrefs.APP_LAUNCH_COUNT_FROM_QUICK_ACCESS.getValue(context);

                    // Each share is truncated to a whole percent. For example, 37 home-screen
                    // launches out of 150 gives 24.66, which becomes 24.
                    int rateOfHomeScreen = (int)((double)launchCountHomescreen/totalLaunchCount*100);
                    int rateOfAllApps = (int)((double)launchCountAllApps/totalLaunchCount*100);
                    int rateOfFavoriteApps = (int)((double)launchCountFavoriteApps/totalLaunchCount*100);
                    int rateOfQuickAccess = (int)((double)launchCountQuickAccess/totalLaunchCount*100);

                    // Rounds each percent down to a multiple of 5: 24 becomes 20 and 95 stays 95.
                    rateOfHomeScreen = rateOfHomeScreen - (rateOfHomeScreen%5);
                    rateOfAllApps = rateOfAllApps - (rateOfAllApps%5);
                    rateOfFavoriteApps = rateOfFavoriteApps - (rateOfFavoriteApps%5);
                    rateOfQuickAccess = rateOfQuickAccess - (rateOfQuickAccess%5);
                    
                    StringBuilder sb = new StringBuilder();
                    // Every value starts with this prefix, with the container letter appended and
                    // no separator. With the numbers above the value is "tc:100h:20".
                    sb.append("tc:").append(groupOfCount);
                    List<String> itemValues = new ArrayList<String>();
                    itemValues.add(sb.toString()+"h:"+rateOfHomeScreen);
                    itemValues.add(sb.toString()+"a:"+rateOfAllApps);
                    itemValues.add(sb.toString()+"f:"+rateOfFavoriteApps);
                    itemValues.add(sb.toString()+"q:"+rateOfQuickAccess);
                    // Pushes four events, one each for the h, a, f and q containers, all with the
                    // same category and action strings. Only the value differs between them.
                    for (String itemValue : itemValues) {
                        UserEventTrackingHelper.pushGeneralEvent(context, "app_launch_average", "app_launch_average", itemValue);
                    }
                    // Runs only after all four pushes return. Besides zeroing the counts, it moves
                    // LAST_POST_TIME to this call's time, which restarts the one-day wait.
                    resetAllLaunchCount(context, currentTimeMills);
                    if (DEBUG) {
                        dump(context);
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Zeroes the total and all four per-container counts, and stores the given time as the last
     * post time.
     */
    private static void resetAllLaunchCount(Context context, long currentTimeMillis) {
        AppLaunchAvgPrefs.TOTAL_APP_LAUNCH_COUNT.setValue(context, 0L);
        AppLaunchAvgPrefs.APP_LAUNCH_COUNT_FROM_HOMESCREEN.setValue(context, 0L);
        AppLaunchAvgPrefs.APP_LAUNCH_COUNT_FROM_ALLAPPS.setValue(context, 0L);
        AppLaunchAvgPrefs.APP_LAUNCH_COUNT_FROM_FAVORITE_APPS.setValue(context, 0L);
        AppLaunchAvgPrefs.APP_LAUNCH_COUNT_FROM_QUICK_ACCESS.setValue(context, 0L);
        AppLaunchAvgPrefs.LAST_POST_TIME.setValue(context, currentTimeMillis);
    }

    /**
     * Repeats the bucket and percentage calculation of postEventIfNeeded on the stored counts, but
     * writes each value to the debug log instead of pushing it.
     */
    private static void dump(Context context) {
        long totalLaunchCount = AppLaunchAvgPrefs.TOTAL_APP_LAUNCH_COUNT.getValue(context);
        int groupOfCount = 0;
        if (totalLaunchCount > 200) {
            groupOfCount = 200;
        } else if (totalLaunchCount > 100) {
            groupOfCount = 100;
        } else if (totalLaunchCount > 50) {
            groupOfCount = 50;
        } else if (totalLaunchCount > 10) {
            groupOfCount = 10;
        }

        long launchCountHomescreen = AppLaunchAvgPrefs.APP_LAUNCH_COUNT_FROM_HOMESCREEN.getValue(context);
        long launchCountAllApps = AppLaunchAvgPrefs.APP_LAUNCH_COUNT_FROM_ALLAPPS.getValue(context);
        long launchCountFavoriteApps = AppLaunchAvgPrefs.APP_LAUNCH_COUNT_FROM_FAVORITE_APPS.getValue(context);
        long launchCountQuickAccess = AppLaunchAvgPrefs.APP_LAUNCH_COUNT_FROM_QUICK_ACCESS.getValue(context);

        int rateOfHomeScreen = (int)((double)launchCountHomescreen/totalLaunchCount*100);
        int rateOfAllApps = (int)((double)launchCountAllApps/totalLaunchCount*100);
        int rateOfFavoriteApps = (int)((double)launchCountFavoriteApps/totalLaunchCount*100);
        int rateOfQuickAccess = (int)((double)launchCountQuickAccess/totalLaunchCount*100);

        rateOfHomeScreen = rateOfHomeScreen - (rateOfHomeScreen%5);
        rateOfAllApps = rateOfAllApps - (rateOfAllApps%5);
        rateOfFavoriteApps = rateOfFavoriteApps - (rateOfFavoriteApps%5);
        rateOfQuickAccess = rateOfQuickAccess - (rateOfQuickAccess%5);
        
        StringBuilder sb = new StringBuilder();
        sb.append("tc:").append(groupOfCount);
        List<String> itemValues = new ArrayList<String>();
        itemValues.add(sb.toString()+"h:"+rateOfHomeScreen);
        itemValues.add(sb.toString()+"a:"+rateOfAllApps);
        itemValues.add(sb.toString()+"f:"+rateOfFavoriteApps);
        itemValues.add(sb.toString()+"q:"+rateOfQuickAccess);
        for (String itemValue : itemValues) {
            Log.d(TAG, "itemValue : "+itemValue);
        }
        Log.d(TAG, "------------------------");
    }

    /**
     * Every key defaults to zero, so a fresh install starts with no counts.
     */
    public static class AppLaunchAvgPrefs extends PrefsHelper {
        public static final LongKey TOTAL_APP_LAUNCH_COUNT = new LongKey("total_app_launch_count", 0L);
        public static final LongKey APP_LAUNCH_COUNT_FROM_HOMESCREEN = new LongKey("app_launch_count_from_homescreen", 0L);
        public static final LongKey APP_LAUNCH_COUNT_FROM_ALLAPPS = new LongKey("app_launch_count_from_allapps", 0L);
        public static final LongKey APP_LAUNCH_COUNT_FROM_FAVORITE_APPS = new LongKey("app_launch_count_from_favorite_apps", 0L);
        public static final LongKey APP_LAUNCH_COUNT_FROM_QUICK_ACCESS = new LongKey("app_launch_count_from_quick_access", 0L);
        /**
         * A default of zero means no post time has been recorded yet.
         */
        public static final LongKey LAST_POST_TIME = new LongKey("app_launch_count_last_post_time", 0L);
    }
}
