/*
 * Ties the tracking parts together. init builds the ActionLogger and PageEvent and registers
 * ActivityLifecycleForwarder. The first started activity creates a one-thread scheduler that runs
 * flushTask every 100 ms to refresh the overlay ViewTracker and let ActionLogger flush. onResume
 * builds that ViewTracker on the scheduler, onPause ends its views and flushes, and the last
 * onStop shuts the scheduler down. Page events go through a separate one-thread executor to
 * PageEvent, and overlay events go through the scheduler to ViewTracker. init must run first, and
 * onStart must come before onResume, onPause and sendOverlayEvent, which all use the scheduler.
 */
package analytics.yas;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.provider.Settings;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class YasTracker implements Tracker {

    public ActionLogger actionLogger;

    public PageEvent pageEvent;
    public ViewTracker overlayView;
    public ScheduledExecutorService scheduler;
    public Context context;

    public String viewSession = "";
    public String applicationSession = "";

    public int activityCount = 0;
    public boolean initialized = false;
    public boolean resumed = false;

    public String service = null;
    public String optType = null;
    public String packageName = "";
    public String versionName = "";
    /**
     * Static, so any init call sets them for every instance. debugUi turns on the overlay debug
     * view in onResume.
     */
    public static boolean debugUi;
    public static int debugLevel;

    /**
     * One thread, so page events reach PageEvent.send in the order they were submitted.
     */
    public ExecutorService executor = Executors.newFixedThreadPool(1);

    /**
     * Runs on the scheduler and reschedules itself each time, giving a 100 ms loop that lasts
     * until onStop nulls the scheduler and shuts the old one down.
     */
    public final Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            try {
                if (overlayView != null) {
                    if (initialized && resumed) {
                        overlayView.refreshViewState();
                    }
                }
                // Rescheduling happens before flushIfDue, so an exception there still leaves the
                // next run queued.
                if (scheduler != null) {
                    scheduler.schedule(flushTask, 100L, TimeUnit.MILLISECONDS);
                }
                if(actionLogger != null){
                    actionLogger.flushIfDue();
                }
            } catch (final Throwable e) {
                LogUtil.logException(e);
            }
        }
    };

    public void init(final Context context, final String appKey, final Properties config) {
        this.context = context;
        this.packageName = context.getPackageName();
        this.versionName = getVersionName(this.context);
        applicationSession = LogUtil.generateId();
        actionLogger = new ActionLogger(this.context, appKey);
        pageEvent = new PageEvent(actionLogger, applicationSession, service, optType, null, "app", packageName, versionName);
        ((Application)context).registerActivityLifecycleCallbacks(new ActivityLifecycleForwarder());
        initialized = true;
        // Without config, the static debug flags keep whatever values they already had.
        if(config == null){
            return;
        }
        if (config.getProperty("CONFIG_DEBUG_UI", "false").equals("true")) {
            debugUi = true;
        }
        String debugConsole = config.getProperty("CONFIG_DEBUG_CONSOLE", "false");
        // Only "logcheck" (level 10) and "debug" (level 20) change debugLevel. Any other value
        // leaves it as it was.
        if(debugConsole.equals("logcheck")){
            debugLevel = 10;
        }else if(debugConsole.equals("debug")) {
            debugLevel = 20;
        }
    }

    @Override
    public void setService(String service) {
        this.service = service;
        if(pageEvent != null){
            pageEvent.service = service;
        }
    }

    @Override
    public void setOptType(String optType) {
        this.optType = optType;
        if(pageEvent != null){
            pageEvent.optType = optType;
        }
    }

    @Override
    public void onPause(final Activity activity) {
        // Stops flushTask from refreshing the overlay until onResume's task sets this again.
        this.resumed = false;
        scheduler.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    overlayView.endVisibleViews();
                    actionLogger.flushPendingLogs();
                } catch (final Throwable e) {
                    LogUtil.logException(e);
                }
            }
        });
        ViewTracker tracker = overlayView;
        WindowManager windowManager = tracker != null ? tracker.windowManager : null;
        // The debug view is removed on the calling thread, while the flush work above runs on the
        // scheduler.
        if(windowManager != null) {
            windowManager.removeView(tracker.debugView);
            tracker.debugView = null;
        }
    }

    @Override
    public void onStart(final Activity activity) {
        // Only the first started activity opens a view session and a scheduler. Later activities
        // just raise the count, so every activity shares one viewSession until the last one stops.
        if(activityCount == 0) {
            viewSession = LogUtil.generateId();
            ScheduledThreadPoolExecutor newScheduler = new ScheduledThreadPoolExecutor(1);
            // At shutdown, the pending delayed flushTask is discarded, while tasks already due,
            // such as the one onStop submits, still run.
            newScheduler.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
            synchronized (this) {
                scheduler = newScheduler;
            }
            scheduler.schedule(flushTask, 100L, TimeUnit.MILLISECONDS);
        }
        activityCount++;
    }

    @Override
    public void onStop(final Activity activity) {
        // Keeps a stop without a matching start from driving the count below zero.
        if(activityCount == 0){
            return;
        }
        activityCount--;
        if(activityCount == 0){
            ScheduledExecutorService stopped = scheduler;
            scheduler = null;
            stopped.submit(new Runnable() {
                @Override
                public void run() {
                    // Clears the overlay only if no onStart has installed a new scheduler in the
                    // meantime. onStart writes scheduler under the same lock.
                    synchronized (YasTracker.this) {
                        if (scheduler == null) {
                            overlayView = null;
                        }
                    }
                }
            });
            stopped.shutdown();
            // Sends whatever is still queued once no activity is started.
            actionLogger.flushPendingLogs();
        }
    }

    // send Page event
    @Override
    public void sendPageEvent(Map<String, Object> params, final String hierarchyId, final boolean isMeta){
        // Null or empty params are ignored. The map is copied so the caller can reuse it and the
        // keys PageEvent adds never reach the caller.
        if(params == null || params.size() == 0){
            return;
        }
        final Map<String, Object> copiedMap = new HashMap<>();
        copiedMap.putAll(params);
        executor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    pageEvent.send(copiedMap, hierarchyId, isMeta);
                } catch (final Throwable e) {
                    LogUtil.logException(e);
                }
            }
        });
    }

    @Override
    public void sendOverlayEvent(Map<String, Object> params, final String hierarchyId, final boolean isMeta) {
        // Unlike sendPageEvent, this accepts an empty map. Running on the scheduler places it
        // after any queued onResume task that creates overlayView.
        if (params == null) {
            return;
        }
        final Map<String, Object> copiedMap = new HashMap<>();
        copiedMap.putAll(params);
        scheduler.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    overlayView.sendPageView(copiedMap, hierarchyId, isMeta);
                } catch (final Throwable e) {
                    LogUtil.logException(e);
                }
            }
        });
    }

    @Override
    public void onResume(final Activity activity) {
        // The view and display size are read on the calling thread. The ViewTracker is then built
        // on the scheduler with the current foreground viewSession.
        final View content = activity.findViewById(android.R.id.content);
        final Rect size = new Rect();
        Display display = activity.getWindowManager().getDefaultDisplay();
        display.getRectSize(size);
        scheduler.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    overlayView = new ViewTracker(actionLogger, content, viewSession, service, optType, null, "app", packageName, versionName);
                    ViewTracker tracker = overlayView;
                    synchronized (tracker) {
                        if (size != null) {
                            tracker.screenRect = size;
                        }
                    }
                    if (debugUi && Settings.canDrawOverlays(context)) {
                        overlayView.showDebugView(context);
                    }
                    // Set only after the new ViewTracker and its screen size are in place, so
                    // flushTask refreshes only a fully built overlay.
                    resumed = true;
                } catch (final Throwable e) {
                    LogUtil.logException(e);
                }
            }
        });
    }

    /**
     * Returns the installed package's versionName. It returns null when the context, package
     * manager or package info is missing, or when the package lookup fails.
     */
    private String getVersionName(Context context) {
        if (context == null) {
            return null;
        }
        try {
            PackageManager manager = context.getPackageManager();
            if (manager == null) {
                return null;
            }
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            if (info == null) {
                return null;
            }
            return info.versionName;
        } catch (PackageManager.NameNotFoundException exception) {
            LogUtil.logException(exception);
            return null;
        }
    }
}
