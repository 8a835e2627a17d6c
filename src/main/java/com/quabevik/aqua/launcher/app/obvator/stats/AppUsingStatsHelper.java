/*
 * Records app usage events as count rows in the app-used statistics DAO, under four types:
 * execution, activation, relation and preference. Each event is saved as one row with count 1,
 * together with the unique period stored in preferences. postStatsIfNeeded runs on a background
 * thread. It refreshes the posting policy from the service once the policy interval has passed,
 * then uploads the collected counts with the device's ANDROID_ID once the post interval has
 * passed. After a successful upload it resets or deletes the rows it sent. A static lock
 * serializes every DAO write and the whole upload across all instances.
 */
package com.quabevik.aqua.launcher.app.obvator.stats;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;

import com.quabevik.aqua.homepackbuzz.apps.service.response.StatsPolicyResponse;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.obvator.apppreference.AppPreferencePrefs;
import com.quabevik.aqua.launcher.model.dao.AppUsedStatisticsDao;

import appusage.AppUsedStatistics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppUsingStatsHelper {
    /**
     * Static, so all instances share it. Because it is held through every addData and the whole of
     * postStats, no row can be added between reading the rows and clearing them.
     */
    private static final Object STATS_LOCK = new Object();

    private Context context;

    public AppUsingStatsHelper(Context context) {
        this.context = context;
    }


    public void saveAppPreferenceStats(String packageName, String preference) {
        // The name joins package and preference with "-": for example, "a.b" and "x" give "a.b-x".
        // The DAO also receives the unique period stored in preferences.
        AppUsedStatistics statistics = new AppUsedStatistics("preference", packageName + "-" + preference, 1, 0L);
        synchronized (STATS_LOCK) {
            LauncherApplication.getInstance().getAppUsedStatisticsDao().addData(statistics, AppPreferencePrefs.STATS_LAUNCH_COUNT_UNIQUE_PERIOD.getValue(context));
        }
    }

    public void saveExecutionStats(String componentName) {
        AppUsedStatistics statistics = new AppUsedStatistics("execution", componentName, 1, 0L);
        synchronized (STATS_LOCK) {
            LauncherApplication.getInstance().getAppUsedStatisticsDao().addData(statistics, AppPreferencePrefs.STATS_LAUNCH_COUNT_UNIQUE_PERIOD.getValue(context));
        }
    }

    public void saveActivationStats(String componentName) {
        AppUsedStatistics statistics = new AppUsedStatistics("activation", componentName, 1, 0L);
        synchronized (STATS_LOCK) {
            LauncherApplication.getInstance().getAppUsedStatisticsDao().addData(statistics, AppPreferencePrefs.STATS_LAUNCH_COUNT_UNIQUE_PERIOD.getValue(context));
        }
    }

    /**
     * An app item was replaced by one of another package: counted as a relation from the old
     * package to the new, as the home screen's own replacements are.
     */
    public void changePackage(String fromPackageName, String toPackageName) {
        saveRelationStats(fromPackageName, toPackageName);
    }

    /**
     * The app of a placeholder item was installed, so it is now placed for real: counted as an
     * activation, as the apps a theme places are.
     */
    public void notifyInstalled(String packageName) {
        saveActivationStats(packageName);
    }

    public void saveRelationStats(String cName1, String cName2) {
        // The name is the first name, "-", then the second, so the direction is kept: "a-b" and
        // "b-a" are different entries.
        AppUsedStatistics statistics = new AppUsedStatistics("relation", cName1 + "-" + cName2, 1, 0L);
        synchronized (STATS_LOCK) {
            LauncherApplication.getInstance().getAppUsedStatisticsDao().addData(statistics, AppPreferencePrefs.STATS_LAUNCH_COUNT_UNIQUE_PERIOD.getValue(context));
        }
    }


    public void postStatsIfNeeded(final Context context) {
        // Runs on AsyncTask's shared executor and uses the context passed in rather than the
        // field.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    long lastPolicyUpdateTime = AppPreferencePrefs.STATS_POLICY_LAST_UPDATE_TIME.getValue(context);
                    // The policy is fetched from the service on every call, but it is stored only
                    // when the policy interval has passed.
                    StatsPolicyResponse statsPolicyResponse = LauncherApplication.getInstance().getHomepackbuzzAppsServiceClient().getStatsPolicyResponse();

                    long currentTime = System.currentTimeMillis();
                    long statsPostInterval;

                    // For example, with a policy interval of 86400000 ms and a last update
                    // 90000000 ms ago, the new post interval and unique period are saved and used
                    // at once. Otherwise, the stored post interval is used.
                    if (currentTime - lastPolicyUpdateTime > statsPolicyResponse.getPolicyUpdateInterval()) {
                        statsPostInterval = statsPolicyResponse.getStatsUpdateInterval();
                        AppPreferencePrefs.STATS_POLICY_LAST_UPDATE_TIME.setValue(context, currentTime);
                        AppPreferencePrefs.STATS_POST_INTERVAL.setValue(context, statsPolicyResponse.getStatsUpdateInterval());
                        AppPreferencePrefs.STATS_LAUNCH_COUNT_UNIQUE_PERIOD.setValue(context, statsPolicyResponse.getLaunchCountUniquePeriod());
                    } else {
                        statsPostInterval = AppPreferencePrefs.STATS_POST_INTERVAL.getValue(context);
                    }

                    long lastPostTime = AppPreferencePrefs.STATS_LAST_POST_TIME.getValue(context);

                    if (currentTime - lastPostTime > statsPostInterval) {
                        // The post time is saved before posting. postStats catches its own errors,
                        // so a failed upload is not retried until the interval passes again.
                        AppPreferencePrefs.STATS_LAST_POST_TIME.setValue(context, currentTime);
                        synchronized (STATS_LOCK) {
                            postStats(context);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void postStats(Context context) {
        Map<String, Integer> execution = new HashMap<String, Integer>();
        Map<String, Integer> activation = new HashMap<String, Integer>();
        Map<String, Integer> relation = new HashMap<String, Integer>();
        Map<String, Integer> preference = new HashMap<String, Integer>();
        List<AppUsedStatistics> list;

        Map<String, List<AppUsedStatistics>> map = LauncherApplication.getInstance().getAppUsedStatisticsDao().findAll();
        // Only these four type keys are read; rows of any other type are neither sent nor cleared.
        for (String type : map.keySet()) {
            if ("execution".equals(type)) {
                list = map.get(type);
                for (AppUsedStatistics data : list) {
                    // Execution rows with a count of zero are left out; these include rows reset
                    // after an earlier post.
                    if (data.count > 0) {
                        execution.put(data.name,data.count);
                    }
                }
            } else if ("activation".equals(type)) {
                list = map.get(type);
                for (AppUsedStatistics data : list) {
                    activation.put(data.name, data.count);
                }
            } else if ("relation".equals(type)) {
                list = map.get(type);
                for (AppUsedStatistics data : list) {
                    relation.put(data.name, data.count);
                }
            } else if ("preference".equals(type)) {
                list = map.get(type);
                for (AppUsedStatistics data : list) {
                    preference.put(data.name, data.count);
                }
            }
        }

        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        try {
            // After a successful upload, execution rows are reset to zero rather than deleted, and
            // the other three types are deleted outright. If the post throws, nothing is reset, so
            // the counts stay for the next post.
            LauncherApplication.getInstance().getHomepackbuzzAppsServiceClient().postUsedAppsStats(deviceId, execution, activation, relation, preference);
            AppUsedStatisticsDao dao = LauncherApplication.getInstance().getAppUsedStatisticsDao();
            for (String key : execution.keySet()) {
                dao.resetCount("execution",key);
            }
            dao.deleteOverRecords();
            dao.deleteByType("activation");
            dao.deleteByType("relation");
            dao.deleteByType("preference");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
