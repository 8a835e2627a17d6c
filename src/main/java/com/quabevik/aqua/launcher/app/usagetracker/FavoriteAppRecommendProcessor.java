/*
 * Usage-tracking processor that scores app launches and decides when to recommend the most
 * recently launched app. initialize blocks until the tracking context's event tracker finishes
 * loading, then builds a ScoreCalculator whose config is read from analytics config values, with
 * defaults as a fallback. handleMessage routes RUN_APP, ON_RESUME and popup-cancel events. A
 * launch updates scores and remembers the component, and a later resume with the desktop shown
 * asks the calculator for a target and reports it through the tracking context. Each handler that
 * changes calculator state calls saveChanges afterwards.
 */
package com.quabevik.aqua.launcher.app.usagetracker;

import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.FavoriteApps;
import com.quabevik.common.analytics.UserEventTracker;

import java.util.List;
import java.util.Map;

public class FavoriteAppRecommendProcessor implements UsageTrackingManager.Processor {
    public static final String TAG = "AppRecommendProcessor";
    
    /**
     * Gates the debug log in the desktop-resume handler.
     */
    public static final boolean DEBUG = LauncherApplication.DEBUG;

    /// analytics config name
    private static final String CONFIGNAME_RECOMMEND_ENABLED = "tracking_app_recommend_enabled";
    /**
     * Keys read through the tracking context every time the calculator requests a config.
     */
    private static final String CONFIGNAME_DETECTION_SCORE = "tracking_app_recommend_detection_score";
    private static final String CONFIGNAME_RECOMMEND_INTERVAL_IN_MIN = "tracking_app_recommend_interval_in_min";
    private static final String CONFIGNAME_RECOMMEND_TARGET = "tracking_app_recommend_target";
    private static final String CONFIGNAME_INITIALIZING_TIME_IN_MIN = "tracking_app_recommend_initializing_time_in_min";
    private static final String CONFIGNAME_FREQUENT_LAUNCHING_CHECK_TIME_IN_MIN = "tracking_app_recommend_frequent_launching_check_time_in_min";
    private static final String CONFIGNAME_UNLIKE_COUNT_TO_DISABLE = "tracking_app_unlike_count_to_disable";
    
    /// config default value
    private static final boolean DEFAULT_RECOMMEND_ENABLED = true;
    /**
     * Defaults replace the whole config together, never one value at a time.
     */
    private static final long DEFAULT_INITIALIZING_TIME_IN_MIN = 1440L; //24h 
    private static final long DEFAULT_FREQUENT_LAUNCHING_CHECK_TIME_IN_MIN = 5L; //5min 
    private static final long DEFAULT_THRESHOLD_SCORE = 5L;
    private static final long DEFAULT_RECOMMEND_INTERVAL_MINUTES = 6 * 60L; // 6h
    private static final long DEFAULT_UNLIKE_COUNT_TO_DISABLE = 5L;
    /**
     * The default target is null, so the fallback config carries no target.
     */
    private static final String DEFAULT_RECOMMEND_TARGET = null;
    
    /**
     * Components that are never recommended. The list is handed to the calculator in every config
     * and checked by isIgnoreComponentName.
     */
    private static ComponentName[] ignoreComponentList = {
        new ComponentName("com.google.android.googlequicksearchbox", "com.google.android.googlequicksearchbox.SearchActivity")
    };

    /**
     * Returns false for null. Matching uses ComponentName.equals, so package and class must both
     * match.
     */
    public static boolean isIgnoreComponentName(ComponentName targetComponentName) {
        boolean isIgnore = false;
        if(targetComponentName != null) {
            for(ComponentName ignoreCmp : ignoreComponentList) {
                if(ignoreCmp.equals(targetComponentName)) {
                    isIgnore = true;
                    break;
                }
            }
        }
        return isIgnore;
    }
    
    // extra key for ON_RESUME event
    public static final String EXTRA_FAVORITEAPPS_MODEL = "favorite_apps_model";
    public static final String EXTRA_DESKTOP_SHOWN = "desktop_shown";
    
    // extra key for RUN_APP event
    public static final String EXTRA_COMPONENT_NAME = "component_name";
    

    /**
     * Set by initialize. The handlers use scoreCalculator without checks, so initialize must run
     * first.
     */
    private UsageTrackingManager.TrackingContext trackingContext;
    private ScoreCalculator scoreCalculator;
    
    private boolean eventTrackerLoaded = false;
    
    /**
     * The component from the latest RUN_APP. It is cleared on a resume without the desktop and
     * after a desktop resume that found a target.
     */
    private ComponentName lastLaunchedComponentName;

    @Override
    public void initialize(UsageTrackingManager.TrackingContext trackingContext) {
        this.trackingContext = trackingContext;
        
        // Reset before waiting, so a flag left over from an earlier initialize can't skip the
        // wait.
        eventTrackerLoaded = false;
        // Holding the monitor across initalize means a callback on another thread can only set the
        // flag once wait() releases it. A callback on this same thread re-enters the lock and sets
        // the flag before the loop, so the loop exits at once.
        synchronized (this) {
            this.trackingContext.initalize(new UserEventTracker.LoadCallback() {
                @Override
                public void onSuccess() {
                    notifyWait();
                }
                
                @Override
                public void onFailed() {
                    notifyWait();
                }
                
                // Success and failure both end the wait, so initialization goes on even when the
                // tracker didn't load.
                private void notifyWait() {
                    synchronized (FavoriteAppRecommendProcessor.this) {
                        eventTrackerLoaded = true;
                        FavoriteAppRecommendProcessor.this.notifyAll();
                    }
                }
            });
            
            // The loop also guards against spurious wakeups. An interrupt ends the wait early, and
            // setup continues.
            try {
                while(!eventTrackerLoaded) this.wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        
        scoreCalculator = new ScoreCalculator();
        // A fresh Config is built on each request, so current config values are read every time.
        scoreCalculator.setConfigCallback(new ScoreCalculator.ConfigCallback() {
            @Override
            public ScoreCalculator.Config getConfig() {
                ScoreCalculator.Config config = new ScoreCalculator.Config();
                config.recommendEnabled = FavoriteAppRecommendProcessor.this.trackingContext.getConfigValueAsBoolean(CONFIGNAME_RECOMMEND_ENABLED); 
                config.detectionScore = FavoriteAppRecommendProcessor.this.trackingContext.getConfigValueAsLong(CONFIGNAME_DETECTION_SCORE);
                config.recommendIntervalMinutes = FavoriteAppRecommendProcessor.this.trackingContext.getConfigValueAsLong(CONFIGNAME_RECOMMEND_INTERVAL_IN_MIN);
                config.recommendTarget = FavoriteAppRecommendProcessor.this.trackingContext.getConfigValueAsString(CONFIGNAME_RECOMMEND_TARGET);
                config.initializingTimeMinutes = FavoriteAppRecommendProcessor.this.trackingContext.getConfigValueAsLong(CONFIGNAME_INITIALIZING_TIME_IN_MIN);
                config.frequentLaunchingCheckTimeMinutes  = FavoriteAppRecommendProcessor.this.trackingContext.getConfigValueAsLong(CONFIGNAME_FREQUENT_LAUNCHING_CHECK_TIME_IN_MIN);
                config.unlikeCountToDisable = FavoriteAppRecommendProcessor.this.trackingContext.getConfigValueAsLong(CONFIGNAME_UNLIKE_COUNT_TO_DISABLE);
                
                // If any of these four values is 0, all seven settings are replaced, including the
                // enabled flag and target. For example, a detection score of 8 with interval 0
                // becomes score 5, interval 360, initializing time 1440 and frequent check time 5.
                // An unlike limit of 0 alone does not trigger this.
                if(config.detectionScore == 0 || config.frequentLaunchingCheckTimeMinutes == 0 || config.initializingTimeMinutes == 0 || config.recommendIntervalMinutes == 0) {
                    config.recommendEnabled = DEFAULT_RECOMMEND_ENABLED;
                    config.detectionScore = DEFAULT_THRESHOLD_SCORE;
                    config.recommendIntervalMinutes = DEFAULT_RECOMMEND_INTERVAL_MINUTES;
                    config.recommendTarget = DEFAULT_RECOMMEND_TARGET;
                    config.initializingTimeMinutes = DEFAULT_INITIALIZING_TIME_IN_MIN;
                    config.frequentLaunchingCheckTimeMinutes = DEFAULT_FREQUENT_LAUNCHING_CHECK_TIME_IN_MIN;
                    config.unlikeCountToDisable = DEFAULT_UNLIKE_COUNT_TO_DISABLE;
                }
                
                // Set outside the fallback, so every config carries the ignore list.
                config.ignoreComponentList = ignoreComponentList;
                
                return config;
            }
        });
        // The calculator is initialised only after its config callback is installed.
        this.scoreCalculator.initialize(trackingContext);
    }

    @Override
    public boolean handleMessage(UsageTrackingManager.TrackingEvent event, Map<String, Object> extra, long eventTime) {
        // True for RUN_APP and popup cancel, true for a desktop resume only when a target was
        // found, and false for any other event.
        boolean handled = false;
        if (event == UsageTrackingManager.TrackingEvent.RUN_APP) {
            // A missing component_name extra yields null, which is passed on unchanged.
            ComponentName cmpName = (ComponentName) extra.get(EXTRA_COMPONENT_NAME);
            handled = handleRunApp(cmpName, eventTime);
            
        } else if (event == UsageTrackingManager.TrackingEvent.ON_RESUME) {
            FavoriteApps favoriteApps = (FavoriteApps)extra.get(EXTRA_FAVORITEAPPS_MODEL);
            // ON_RESUME extras must contain desktop_shown; a missing value fails when unboxed.
            boolean desktopShowing = (Boolean)extra.get(EXTRA_DESKTOP_SHOWN);
            
            if (desktopShowing) {
                handled = handleOnResumeForDesktopShown(favoriteApps, eventTime);
            } else {
                handled = handleOnResume();
            }
         
        } else if (event == UsageTrackingManager.TrackingEvent.CANCEL_CLICKED_RECOMMEND_APP_POPUP) {
            handleCancelButtonClickedInRecommendAppPopup();
            handled = true;
        }
        
        return handled;
    }
    
    /**
     * Also callable outside handleMessage. It records the launch, saves, and remembers the
     * component for the next desktop resume.
     */
    public boolean handleRunApp(ComponentName cmpName, long eventTime) {
        scoreCalculator.onComponentLaunched(trackingContext, cmpName, eventTime);
        scoreCalculator.saveChanges(trackingContext);
        lastLaunchedComponentName = cmpName;
        return true;
    }
    
    private boolean handleOnResumeForDesktopShown(FavoriteApps favoriteApps, long eventTime) {
        boolean handled = false;
        // Null means no recommendation now. lastLaunchedComponentName may itself be null here.
        String targetModel = scoreCalculator.checkRecommendable(trackingContext, favoriteApps, lastLaunchedComponentName, eventTime);
        if (targetModel != null) {
            // result: launched component, target model, and an unused third slot
            Object[] resultData = new Object[3];
            resultData[0] = lastLaunchedComponentName;
            resultData[1] = targetModel;
            // The recommend time is marked only when notifyResult returns true. The remembered
            // component is cleared either way, so the next recommendation needs a new launch.
            if (trackingContext.notifyResult(this, resultData)) {
                scoreCalculator.markLastRecommend(lastLaunchedComponentName, eventTime);
            }
            lastLaunchedComponentName = null;
            
            handled = true;
        }
        
        if(DEBUG)Log.d(TAG, "handleHomeScreenShown " + targetModel + " / " + handled);
        // Saved after every desktop-shown resume, whether or not a recommendation was made.
        scoreCalculator.saveChanges(trackingContext);
        return handled;
    }
    
    /**
     * A resume without the desktop forgets the last launch and is reported as unhandled.
     */
    private boolean handleOnResume() {
        lastLaunchedComponentName = null;
        return false;
    }
    
    /**
     * Unlikes are counted only while recommendations are enabled, and the count is saved at once.
     */
    private void handleCancelButtonClickedInRecommendAppPopup() {
        if(scoreCalculator.isEnableRecommend()) {
            scoreCalculator.increaseUnlikeCount();
            scoreCalculator.saveChanges(trackingContext);
        }
    }

    /**
     * Builds a separate TrackingContext and a fresh processor, so it blocks through the full
     * initialize wait. It then asks the calculator for components at the current time, passing
     * count and the item to exclude.
     */
    public static List<ComponentName> getRecommendApps(Context context, AbsItem excludeComponentModel, Handler mainThreadHandler, int count) {
        UsageTrackingManager.TrackingContext trackingContext = new UsageTrackingManager.TrackingContext(context, null, mainThreadHandler);

        FavoriteAppRecommendProcessor processor = new FavoriteAppRecommendProcessor();
        processor.initialize(trackingContext);
        
        List<ComponentName> recommendApps = processor.scoreCalculator.getRecommendApps(excludeComponentModel, System.currentTimeMillis(), count);
        return recommendApps;
    }
}
