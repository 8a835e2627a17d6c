/*
 * Keeps a persisted map of launch scores per component, raises a component's score on each launch
 * and lowers the scores of components idle for more than three days, then uses those scores to
 * decide whether a launched component should be suggested and where. initialize loads the
 * ComponentRunningScores object and must run before any other method, because they all dereference
 * it. The Config-reading methods also need setConfigCallback first. Each mutation sets a dirty
 * flag, and saveChanges writes the object back through the tracking context only while that flag
 * is set. checkRecommendable returns a target name, and markLastRecommend records the score
 * baseline that the next check measures growth from.
 */
package com.quabevik.aqua.launcher.app.usagetracker;

import android.content.ComponentName;
import androidx.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.usagetracker.ComponentRunningScores.ScoreInfo;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.ApplicationDataCache;
import com.quabevik.aqua.launcher.model.FavoriteApps;
import com.quabevik.aqua.launcher.model.FloatingLauncherApps;
import com.quabevik.aqua.launcher.model.ItemContainer;
import com.quabevik.aqua.launcher.model.ModelLoader;
import com.quabevik.aqua.launcher.model.ModelTreeUtil;
import com.quabevik.aqua.launcher.model.dao.ItemDao;
import com.quabevik.aqua.launcher.util.FakeableItemUtils;
import com.quabevik.common.util.RunOnUISync;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class ScoreCalculator {
    private static final boolean DEBUG = LauncherApplication.DEBUG;
    private static final String TAG = "ScoreCalculator";

    private static final String CACHE_NAME = "ComponentRunningScores";

    /**
     * Upper bound on tracked components, enforced by removeUnnecessaryScores whenever a new
     * component is about to be added.
     */
    private static final int MAX_COMPONENT_COUNT = 100;

    /**
     * A component launched within this many days is exempt from decay in validationAppScores.
     */
    private static final int ADVANTAGE_DAYS_FOR_RECENT_LAUNCHED = 3;

    public static final String TARGET_FLOATING_LAUNCHER = "FloatingLauncher";
    public static final String TARGET_FAVORITE = "Favorite";

    /**
     * Capacities used both to test whether a target container has room and, for favorites, to
     * compute the fill rate: 16 floating slots and 12 favorite slots.
     */
    private static final int MAX_FLOATING_LAUNCHER_APPS_COUNT = 4 * 4;
    private static final int MAX_FAVORITE_APP_COUNT = 3 * 4;

    /**
     * With 12 favorite slots, 10 children give 0.833 and recommending stays on, while 11 children
     * give 0.917 and recommending is turned off.
     */
    private static final float MAX_FILLRATE_RECOMMEND_FAVORITEAPPS = 0.85f;

    /**
     * Persisted state: the per-component ScoreInfo map plus the global flags, timestamps and
     * unlike count; null until initialize runs.
     */
    private ComponentRunningScores componentScore;

    private ConfigCallback configCallback;

    /**
     * Dirty flag set by markChanges and read and cleared by saveChanges; the local variables of
     * the same name in other methods shadow it.
     */
    private boolean changed = false;

    /**
     * One day in milliseconds: a decayed entry is not decayed again until more than this has
     * passed since its last validation.
     */
    private long SCORE_VALIDATION_CHECKING_INTERVAL_TIME_IN_MS = 1000l * 60 * 60 * 24;

    public interface ConfigCallback {
        Config getConfig();
    }

    /**
     * Read afresh from configCallback on every call that needs it, so changes take effect on the
     * next call without reinitializing.
     */
    public static class Config {
        public boolean recommendEnabled;
        public long detectionScore;
        public long recommendIntervalMinutes;
        public long initializingTimeMinutes;
        public long frequentLaunchingCheckTimeMinutes;
        public long unlikeCountToDisable;
        public String recommendTarget;
        public ComponentName[] ignoreComponentList;

        public static final String RECOMMEND_TARGET_FLOATING_LAUNCHER_ONLY = "FloatingLauncherOnly";
        public static final String RECOMMEND_TARGET_FAVORITE_APPS_ONLY = "FavoriteAppsOnly";
        public static final String RECOMMEND_TARGET_FLOATING_LAUNCHER_FIRST = "FloatingLauncherFirst";
        public static final String RECOMMEND_TARGET_FAVORITE_APPS_FIRST = "FavoriteAppsFirst";

        public static final String RECOMMEND_TARGET_DEFAULT = RECOMMEND_TARGET_FLOATING_LAUNCHER_ONLY;
    }

    public synchronized void setConfigCallback(ConfigCallback configCallback) {
        this.configCallback = configCallback;
    }

    public synchronized void initialize(UsageTrackingManager.TrackingContext trackingContext) {
        componentScore = trackingContext.loadData(CACHE_NAME, ComponentRunningScores.class);
        // Stored data that is missing or carries any version other than 2 is discarded and
        // replaced by an empty version-2 object, so older layouts are never read.
        if(componentScore == null || componentScore.getVersion() != 2) {
            if(DEBUG) Log.d(TAG, "Clear and create new componentScore(), because " + (componentScore == null || componentScore.getVersion() == 2 ? "not found" : "Old Version detected"));
            componentScore = new ComponentRunningScores();
            componentScore.setVersion(2);
        }

        if(DEBUG) {
            try {
                ObjectMapper mapper = new ObjectMapper();
                Log.d(TAG, "loaded information " + mapper.writeValueAsString(componentScore));
            } catch(IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void checkInitTime() {
        // An initializedTime of zero means it has never been set; the first launch or check stamps
        // it, which starts the initializing window that checkRecommendable waits out.
        if(componentScore.getInitializedTime() == 0) {
            componentScore.setInitializedTime(System.currentTimeMillis());
            markChanges();
        }
    }

    public synchronized void onComponentLaunched(UsageTrackingManager.TrackingContext trackingContext, ComponentName cmpName, long curTime) {
        checkInitTime();

        // The flattened string is the map key; markLastRecommend and getRecommendApps look entries
        // up and rebuild names using the same form.
        String flatternCmpName = cmpName.flattenToString();
        Map<String, ScoreInfo> componentScoreMap = componentScore.getComponentRunningScores();

        Config config = configCallback.getConfig();

        ScoreInfo info = componentScoreMap.get(flatternCmpName);
        if(info == null) {
            info = new ScoreInfo();
            info.setScore(0);
            // Pruning runs only when a new entry is added, before it is put in. The map then holds
            // at most MAX_COMPONENT_COUNT entries.
            removeUnnecessaryScores(config.detectionScore, curTime);
            componentScoreMap.put(flatternCmpName, info);
        }

        // The increment grows with the time since the previous launch. With a 10-minute check
        // window, a relaunch after 5 minutes gives ratio 0.5 and adds 0.25, while a relaunch after
        // 10 minutes or more adds the full 1. Rapid relaunches therefore add little.
        double scoreRatio = getTimeRatioFromLastLaunchedTime(config, info, curTime);

        double additionalScore = 0;
        if(scoreRatio > 0) {
            additionalScore = scoreRatio * scoreRatio;
        }

        if(additionalScore > 1) additionalScore = 1;

        double score = info.getScore() + additionalScore;
        info.setScore(score);
        info.setLastLaunchingTIme(curTime);

        if(DEBUG) Log.d(TAG, "onPackageLaunched() " + cmpName + " / score : " + score +". scoreRatio : " + scoreRatio + ". additionalScore : " + additionalScore);

        markChanges();
    }

    private double getTimeRatioFromLastLaunchedTime(Config config, ScoreInfo info, long curTime) {
        // The ratio is elapsed time over the configured window, clamped to the range 0 to 1. A
        // window of zero or less skips the division and always yields 1. A launch time later than
        // curTime gives a negative ratio, which clamps to 0.
        long pastTime = curTime - info.getLastLaunchingTime();
        double timeRatio = 1;
        if(config.frequentLaunchingCheckTimeMinutes > 0) {
            timeRatio = ((double)pastTime / (config.frequentLaunchingCheckTimeMinutes * 60 * 1000));
        }

        if(timeRatio < 0) {
            timeRatio = 0;
        } else if(timeRatio > 1) {
            timeRatio = 1;
        }

        return timeRatio;
    }

    /**
     * Returns TARGET_FAVORITE, TARGET_FLOATING_LAUNCHER or null. Null is returned when
     * recommending is disabled, the component is on the ignore list, the config disables it, the
     * initializing window has not passed, the recommend interval has not passed, or the score gain
     * is too small.
     */
    public synchronized String checkRecommendable(final UsageTrackingManager.TrackingContext trackingContext, final FavoriteApps favoriteApps, ComponentName testComponentName, long curTime) {
        if(componentScore.isEnableRecommend() == false) {
            if(DEBUG) Log.d(TAG, "Recommend disabled");
            return null;
        }

        checkInitTime();

        Config config = configCallback.getConfig();

        final ComponentName selectedComponent = testComponentName;
        if(DEBUG) {
            Log.d(TAG, "log configuration, recommendEnabled : " + config.recommendEnabled + ", detectionScore : " + config.detectionScore
                    +", checkRecommendIntervalMinutes : " + config.recommendIntervalMinutes + ", suggestFavoriteAppsFirst : " + config.recommendTarget
                    +", initializedTime : " + componentScore.getInitializedTime() + ", initializingTimeInMinutes : " + config.initializingTimeMinutes
                    + ", frequentLaunchingCheckTimeMinutes : " + config.frequentLaunchingCheckTimeMinutes);
        }

        // The ignore list is checked before the global enable flag, so ignored components are
        // rejected even when the config enables recommending.
        if(selectedComponent != null && config.ignoreComponentList != null) {
            for(ComponentName excludeCompoentName : config.ignoreComponentList) {
                if(selectedComponent.equals(excludeCompoentName)) {
                    return null;
                }
            }
        }

        if(config.recommendEnabled == false) {
            return null;
        }

        // Example: with initializingTimeMinutes 60, no recommendation is made until one hour after
        // initializedTime.
        if(curTime < componentScore.getInitializedTime() + (config.initializingTimeMinutes * 60 * 1000)) {
            return null;
        }

        // Integer division truncates to whole minutes. A lastRecommendCheckingTime that was never
        // set makes pastMin very large, so the interval gate passes.
        long pastMin = (curTime - componentScore.getLastRecommendCheckingTime()) / (1000 * 60);
        if(pastMin < config.recommendIntervalMinutes) {
            return null;
        }

        Map<String, ScoreInfo> componentScoreMap = componentScore.getComponentRunningScores();
        if(componentScoreMap.isEmpty() || selectedComponent == null) {
            if(DEBUG) Log.d(TAG, "calculateRecommendApp() return false, " + selectedComponent);
            return null;
        }

        // Scores are decayed before the threshold comparison, so an idle component's stale score
        // cannot trigger a recommendation.
        if(validationAppScores(curTime, config.detectionScore)) markChanges();

        String flatternCmpName = selectedComponent.flattenToString();
        ScoreInfo info = componentScoreMap.get(flatternCmpName);

        if(DEBUG) Log.d(TAG, "selectedComponent : " + selectedComponent + " / " + (info != null ? String.valueOf(info.getScore()) : "null"));
        if(DEBUG) {
            for(String key : componentScoreMap.keySet()) {
                Log.d(TAG, "        " + key + " : " + componentScoreMap.get(key));
            }
        }

        // The test compares growth since the last recommendation, not the absolute score. Example:
        // with detectionScore 5, a score of 12 and a lastRecommendScore of 6, the gain is 6 and a
        // target is chosen.
        if(info != null && info.getScore() - info.getLastRecommendScore() > config.detectionScore) {
            String target = null;
            // Floating launcher items are loaded fresh from the DAO on each qualifying check
            // rather than taken from a live model.
            FloatingLauncherApps floatingLauncherApps = loadFloatingLauncherAppsSimple();
            target = determineTargetModel(trackingContext, favoriteApps, floatingLauncherApps, selectedComponent, config.recommendTarget);

            boolean enableRecommend = componentScore.isEnableRecommend();
            if(TextUtils.equals(target, TARGET_FAVORITE)) {
                // Stop recommending once the favorite apps are nearly full
                enableRecommend = new RunOnUISync(trackingContext.getMainThreadHandler()).runWork(new RunOnUISync.ExecuteOnUIThreadRunnable<Boolean>() {
                    @Override
                    public Boolean onExecuteUIThread() {
                        return favoriteApps.getChildCount() / (float) MAX_FAVORITE_APP_COUNT < MAX_FILLRATE_RECOMMEND_FAVORITEAPPS;
                    }
                });
            }
            // Turning recommending off here is persisted, so later calls return null at the first
            // gate until setEnableRecommend(true) is called.
            setEnableRecommend(enableRecommend);

            return enableRecommend ? target: null;
        } else {
            return null;
        }
    }

    /**
     * Returns true if any score was decayed or any entry was removed. Decay runs first, so the
     * ranking uses current scores.
     */
    private boolean removeUnnecessaryScores(long detectionScore, long curTime) {
        Map<String, ScoreInfo> componentScoreMap = componentScore.getComponentRunningScores();

        boolean needRemoveScores = componentScoreMap.size() >= MAX_COMPONENT_COUNT;
        boolean changed = false;

        if(needRemoveScores) {
            changed = validationAppScores(curTime, detectionScore);
            List<String> componentNameList = new ArrayList<String>(componentScoreMap.keySet());
            Collections.sort(componentNameList, new ScoreDescComparator(componentScoreMap));

            // Entries past the first 99 in ScoreDescComparator order are dropped, leaving room for
            // the entry about to be added. That order is by score, highest first.
            for(int i = MAX_COMPONENT_COUNT - 1; i < componentNameList.size(); i++) {
                String removedComponentName = componentNameList.get(i);
                componentScoreMap.remove(removedComponentName);

                changed = true;

                if(DEBUG) Log.d(TAG, "Remove unnecessary component: " + removedComponentName);
            }
        }

        return changed;
    }

    /**
     * The target string selects which containers are tried and in what order. An empty string
     * falls back to floating-launcher-only. An unrecognized string leaves both slots null, so the
     * result is null. The work runs through RunOnUISync on the main-thread handler, and the value
     * returned by runWork becomes the result.
     */
    private String determineTargetModel(final UsageTrackingManager.TrackingContext trackingContext, final FavoriteApps favoriteApps, final FloatingLauncherApps floatingLauncherApps, final ComponentName selectedComponent, final String recommendTarget) {
        RunOnUISync runOnUISync = new RunOnUISync(trackingContext.getMainThreadHandler());
        return runOnUISync.runWork(new RunOnUISync.ExecuteOnUIThreadRunnable<String>() {
            @Override
            public String onExecuteUIThread() {
                String target = recommendTarget;
                if(TextUtils.isEmpty(target)) {
                    target = Config.RECOMMEND_TARGET_DEFAULT;
                }

                AbsItem[] testModels = new AbsItem[2];
                int[] maxModelCounts = new int[2];
                if(TextUtils.equals(target, Config.RECOMMEND_TARGET_FLOATING_LAUNCHER_ONLY)) {
                    testModels[0] = floatingLauncherApps;
                    maxModelCounts[0] = MAX_FLOATING_LAUNCHER_APPS_COUNT;
                } else if(TextUtils.equals(target, Config.RECOMMEND_TARGET_FAVORITE_APPS_ONLY)) {
                    testModels[0] = favoriteApps;
                    maxModelCounts[0] = MAX_FAVORITE_APP_COUNT;
                } else if(TextUtils.equals(target, Config.RECOMMEND_TARGET_FLOATING_LAUNCHER_FIRST)) {
                    testModels[0] = floatingLauncherApps;
                    testModels[1] = favoriteApps;
                    maxModelCounts[0] = MAX_FLOATING_LAUNCHER_APPS_COUNT;
                    maxModelCounts[1] = MAX_FAVORITE_APP_COUNT;
                } else if(TextUtils.equals(target, Config.RECOMMEND_TARGET_FAVORITE_APPS_FIRST)) {
                    testModels[0] = favoriteApps;
                    testModels[1] = floatingLauncherApps;
                    maxModelCounts[0] = MAX_FAVORITE_APP_COUNT;
                    maxModelCounts[1] = MAX_FLOATING_LAUNCHER_APPS_COUNT;
                }

                AbsItem targetModel = testRecommendableTargetModel(selectedComponent, testModels, maxModelCounts);
                // The chosen model is mapped back to a target name by identity; no model with room
                // yields null.
                return (targetModel == favoriteApps ? TARGET_FAVORITE : (targetModel == floatingLauncherApps ? TARGET_FLOATING_LAUNCHER : null));
            }
        });
    }

    /**
     * Slots are tried in order, and the first container with fewer children than its capacity that
     * does not already hold the component wins. Null slots are skipped.
     */
    private AbsItem testRecommendableTargetModel(ComponentName cmpName, AbsItem[] testModels, int[] maxModelCounts) {
        for(int i = 0; i < testModels.length; i++) {
            AbsItem item = testModels[i];
            if(item == null) continue;

            ItemContainer container = (ItemContainer) item;
            if(container.getChildCount() < maxModelCounts[i] && hasComponentInModel(cmpName, item) == false) {
                return item;
            }
        }

        return null;
    }

    /**
     * Stores the current score as the baseline for the next gain test in checkRecommendable and
     * restarts the recommend interval. The interval restarts even when the component has no entry.
     */
    public synchronized void markLastRecommend(ComponentName cmpName, long curTime) {
        Map<String, ScoreInfo> componentScoreMap = componentScore.getComponentRunningScores();

        ScoreInfo info = componentScoreMap.get(cmpName.flattenToString());
        if(info != null) {
            info.setLastRecommendTime(curTime);
            info.setLastRecommendScore(info.getScore());
        }

        componentScore.setLastRecommendCheckingTime(curTime);
        markChanges();
    }

    private boolean hasComponentInModel(final ComponentName cmpName, AbsItem itemContainer) {
        // A one-element array lets the anonymous listener report its result, since a captured
        // local must be effectively final; ctx.stop() ends the traversal at the first match.
        final boolean[] resultArray = new boolean[] {false};
        ModelTreeUtil.traverse(itemContainer, new ModelTreeUtil.OnTraverseListener() {
            @Override
            public void onTravel(ModelTreeUtil.TraverseContext ctx, AbsItem item) {
                ComponentName appComponentName = FakeableItemUtils.getAppComponentName(item);
                if(cmpName.equals(appComponentName)) {
                    resultArray[0] = true;
                    ctx.stop();
                }
            }
        });
        return resultArray[0];
    }

    /**
     * Decays scores, drops ignored components, and sorts the rest by descending score. It then
     * keeps at most limit entries whose absolute score exceeds detectionScore and that are not
     * already inside excludeComponentModel. A limit of zero or less returns an empty list.
     */
    public synchronized List<ComponentName> getRecommendApps(@Nullable AbsItem excludeComponentModel, long curTime, int limit) {
        Config config = configCallback.getConfig();
        List<ComponentName> result = new ArrayList<ComponentName>();

        // Its return value is ignored here, so any decay done by this call does not set the dirty
        // flag.
        validationAppScores(curTime, config.detectionScore);

        Map<String, ScoreInfo> componentScoreMap = componentScore.getComponentRunningScores();
        List<String> componentNameList = new ArrayList<String>(componentScoreMap.keySet());
        if(config.ignoreComponentList != null) {
            for(ComponentName excludeCmpName : config.ignoreComponentList) {
                if(excludeCmpName != null) componentNameList.remove(excludeCmpName.flattenToString());
            }
        }
        Collections.sort(componentNameList, new ScoreDescComparator(componentScoreMap));

        int count = 0;
        for(int i = 0; i < componentNameList.size() && count < limit; i++) {
            String recentRecommendComponentName = componentNameList.get(i);

            ScoreInfo scoreInfo = componentScoreMap.get(recentRecommendComponentName);
            if(scoreInfo.getScore() > config.detectionScore) {
                ComponentName cmpName = ComponentName.unflattenFromString(recentRecommendComponentName);
                boolean hasComponentInModel = false;
                if(excludeComponentModel != null) hasComponentInModel = hasComponentInModel(cmpName, excludeComponentModel);
                if(hasComponentInModel == false) {
                    result.add(cmpName);
                    count++;

                    if(DEBUG) Log.d(TAG, "Recent recommends " + String.format("[%02d] : ", count) + recentRecommendComponentName);
                }
            }
        }

        return result;
    }

    /**
     * Builds a new FloatingLauncherApps from persisted items each time, independent of any model
     * shown on screen.
     */
    private FloatingLauncherApps loadFloatingLauncherAppsSimple() {
        LauncherApplication app = LauncherApplication.getInstance();
        ApplicationDataCache appDataCache = app.getApplicationDataCache();
        ItemDao itemDao = app.getItemDao();
        ModelLoader modelLoader = new ModelLoader(itemDao);
        FloatingLauncherApps floatingApps = new FloatingLauncherApps();
        LauncherApplication launcherApplication = LauncherApplication.getInstance();
        modelLoader.loadFloatingItems(launcherApplication, floatingApps, appDataCache);
        return floatingApps;
    }

    private void markChanges() {
        changed = true;
    }

    public synchronized boolean hasChanges() {
        return changed;
    }

    public synchronized void clearChanges() {
        changed = false;
    }

    public synchronized void increaseUnlikeCount() {
        int unlikeCount = componentScore.getUnlikeCount();
        unlikeCount++;

        componentScore.setUnlikeCount(unlikeCount);

        Config config = configCallback.getConfig();
        // A threshold of zero or less disables this rule. Example: with a threshold of 3, the
        // fourth unlike turns recommending off.
        if(config.unlikeCountToDisable > 0 && unlikeCount > config.unlikeCountToDisable) {
            componentScore.setEnableRecommend(false);
        }

        markChanges();
    }

    /**
     * Returns true only when data was written. The dirty flag is cleared right after saveData, so
     * a save with nothing changed does no work.
     */
    public synchronized boolean saveChanges(UsageTrackingManager.TrackingContext trackingContext) {
        boolean result = false;
        if(hasChanges()) {
            trackingContext.saveData(CACHE_NAME, componentScore);
            clearChanges();
            result = true;
        }

        return result;
    }

    public synchronized boolean isEnableRecommend() {
        return componentScore.isEnableRecommend();
    }

    public synchronized void setEnableRecommend(boolean recommend) {
        // Only a real change marks the state dirty, avoiding a write when the value is unchanged.
        if(recommend != isEnableRecommend()) {
            componentScore.setEnableRecommend(recommend);
            markChanges();
        }
    }

    // Decays the scores of components that have not been launched recently
    private boolean validationAppScores(long curTime, double detectionScore) {
        Map<String, ScoreInfo> componentScoreMap = componentScore.getComponentRunningScores();
        boolean changed = false;
        for(String key : componentScoreMap.keySet()) {
            ScoreInfo info = componentScoreMap.get(key);
            long lastLaunchingTime = info.getLastLaunchingTime();
            long lastValidationTime = info.getLastValidationCheckTime();

            long dTimeLaunched = curTime - lastLaunchingTime;
            // Only entries with a positive score whose last launch is more than three days old are
            // considered.
            if((dTimeLaunched > (ADVANTAGE_DAYS_FOR_RECENT_LAUNCHED * 24 * 60 * 60 * 1000)) && info.getScore() > 0) {
                long dTimeValidated = 0;
                if(lastValidationTime > 0) {
                    dTimeValidated = curTime - lastValidationTime;
                }

                // A dTimeValidated of zero means the entry has never been validated. In that case
                // the elapsed time since launch is used instead.
                if(dTimeValidated <= SCORE_VALIDATION_CHECKING_INTERVAL_TIME_IN_MS && dTimeValidated != 0) {
                    continue;
                }

                if(dTimeValidated == 0) {
                    dTimeValidated = dTimeLaunched;
                }

                // The decay covers the shorter of time since launch and time since last
                // validation, so days already charged are not charged again. Example: launched 5
                // days ago and validated 1 day ago, only that one day counts.
                long dTimeFromPreviousValidation = dTimeLaunched < dTimeValidated ? dTimeLaunched : dTimeValidated;

                if(DEBUG) Log.d(TAG, "Start score validation for " + key + ", " + info);
                // Example: detectionScore 10 and 4 days since launch with no prior validation give
                // a ratio of 4/3 and a decrease of 6.67, so a score of 8 becomes 1.33, floored at
                // 0.
                double reducingRatio = (double)dTimeFromPreviousValidation / (60 * 60 * 24 * 1000 * 3);
                if(DEBUG) Log.d(TAG, "reducingRatio : " + reducingRatio);

                double score = info.getScore();
                double decreasingScore = detectionScore * reducingRatio * 0.5;
                score -= decreasingScore;
                if(score < 0) {
                    score = 0;
                }
                info.setScore(score);
                info.setLastValidationCheckTime(curTime);

                double recommendScore = info.getLastRecommendScore();
                while(info.getScore() < recommendScore) {
                    recommendScore -= decreasingScore;
                }

                if(recommendScore < 0) {
                    recommendScore = 0;
                }
                info.setLastRecommendScore(recommendScore);

                if(DEBUG) Log.d(TAG, "Complete score validation for " + key + ", " + info);

                changed = true;
            }
        }

        return changed;
    }

    /**
     * Sorts highest score first. Equal scores compare as 0, and because
     * Collections.sort is stable they keep the key-set order.
     */
    private class ScoreDescComparator implements Comparator<String> {
        private Map<String, ScoreInfo> scoreMap;

        public ScoreDescComparator(Map<String, ScoreInfo> scoreMap) {
            this.scoreMap = scoreMap;
        }

        @Override
        public int compare(String lhs, String rhs) {
            ScoreInfo lhsScore = scoreMap.get(lhs);
            ScoreInfo rhsScore = scoreMap.get(rhs);

            return Double.compare(rhsScore.getScore(), lhsScore.getScore());
        }
    }
}
