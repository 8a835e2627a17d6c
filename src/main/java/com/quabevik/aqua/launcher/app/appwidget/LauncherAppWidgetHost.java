/*
 * Extends the framework widget host so the launcher can rerun startListening on a schedule and
 * shortly after boot. Restart requests are debounced on the supplied handler. A preference-driven
 * config then picks the route. With view updates on, the restart runs on the handler and retries
 * every 10 s on failure. Otherwise it runs on a shared background executor, and the restarting
 * flag makes each LauncherAppWidgetHostView, through updateAppWidget, drop incoming RemoteViews.
 * The first startListening call also checks once whether the device booted recently and, if so,
 * queues extra startListening calls.
 */
package com.quabevik.aqua.launcher.app.appwidget;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.widget.RemoteViews;

import com.quabevik.appwidget.BuzzHomeAppWidgetManager;
import com.quabevik.appwidget.WidgetUtil;
import com.quabevik.common.util.PrefsHelper;
import com.quabevik.common.util.ThreadPoolManager;

// android.appwidget.AppWidgetHost 에 LauncherAppWidget 을 위한 keep, restart listening 기능을 첨가

public class LauncherAppWidgetHost extends AppWidgetHost implements WidgetTag {
    private static final boolean DEBUG = true;
    private static final String TAG = "LauncherAppWidgetHost";
    private static final int RECURSIVE_DELAY_INCREASE = 45;
    private static final long STARTLISTENING_RETRY_TIME_IN_MS = 10000;
    /**
     * Written on the executor thread during a background restart and read where view updates
     * arrive. It is true only while a restart without view updates is inside startListening.
     */
    public volatile boolean restarting = false; 
    private Context context;
    private int hostId;
    
    /**
     * Wall-clock time of the last successful restart; 0 means none yet.
     */
    private long lastRestartListeningTime;
    private Handler handler;
    /**
     * Two separate instances let cancelRestartListening remove each from its own queue, the
     * handler or the executor; the constructor replaces both with new instances.
     */
    private Runnable restartListeningRunnable = new RestartListeningRunnable();        
    private Runnable restartListeningInBackgroundRunnable = new RestartListeningRunnable();
    /**
     * Runs 1 s after the last request and rereads the config each time, so a preference change
     * takes effect on the next request.
     */
    private Runnable restartListeningReserveRunnable = new Runnable() {
        @Override
        public void run() {
            SelfStartListeningConfig config = SelfStartListeningConfig.getConfig(context);
            if (!config.isUpdateViews()) {
                ThreadPoolManager.getGeneralExecutor().execute(restartListeningInBackgroundRunnable);
            }
            else {
                handler.post(restartListeningRunnable);
            }
        }
    };
    
    /**
     * Snapshot of two preferences; each getConfig call builds a new instance, so nothing is
     * cached.
     */
    public static class SelfStartListeningConfig {
        public static final PrefsHelper.BoolKey UPDATE_WIDGETVIEW = new PrefsHelper.BoolKey("appwidgethost_option_ss_updateview", false);
        public static final PrefsHelper.LongKey INTERVAL = new PrefsHelper.LongKey("appwidgethost_ss_interval", 600000L);        
        
        private static final long DEFAULT_INTERVAL = 600000L;
        
        private boolean updateViews = false;
        private long updateInterval = 0; 
        
        private SelfStartListeningConfig() {
        }
        
        /**
         * The stored interval applies only when view updates are on; otherwise it is fixed at
         * 600000 ms (10 minutes) whatever the preference holds.
         */
        public static SelfStartListeningConfig getConfig(Context context) {
            SelfStartListeningConfig config = new SelfStartListeningConfig();
            config.updateViews = UPDATE_WIDGETVIEW.getValue(context);
            if (config.updateViews)
                config.updateInterval = INTERVAL.getValue(context);
            else
                config.updateInterval = DEFAULT_INTERVAL;
            
            return config;
        }
        
        public boolean isUpdateViews() {
            return updateViews;
        }
        
        public long getUpdateInterval() {
            return updateInterval;
        }
    }
    
    /**
     * Restarts only when more than the configured interval has passed since the last success.
     * Example: with the 10-minute default and a last restart at t, a run at t+5 min does nothing
     * and one at t+11 min calls startListening.
     */
    private class RestartListeningRunnable implements Runnable {

        @Override
        public void run() {
             long curTime = System.currentTimeMillis();
             
             // The first run only records a baseline; the check below is then false because no
             // time has elapsed.
             if (lastRestartListeningTime == 0)
                 lastRestartListeningTime = curTime; 
             
             SelfStartListeningConfig config = SelfStartListeningConfig.getConfig(context);
             long selfUpdateInterval = config.getUpdateInterval();
             
             Log.d("LauncherAppWidgetHost", "config, view update=" + config.updateViews + ", interval=" + config.updateInterval);
             if (lastRestartListeningTime + selfUpdateInterval < curTime) {
                 Log.d("LauncherAppWidgetHost", "start requestRestartListening");
                 // Set before startListening so updates arriving during a background restart are
                 // skipped by the views; cleared after the try whether it succeeds or fails.
                 restarting = !config.isUpdateViews();
                 try {
                     startListening();
                     lastRestartListeningTime = curTime;
                     Log.d("LauncherAppWidgetHost", "start listening completed");
                 }
                 catch (Throwable t) {                     
                     t.printStackTrace();
                     
                     Log.d("LauncherAppWidgetHost", "We got error, retry after " + (STARTLISTENING_RETRY_TIME_IN_MS / 1000) + " seconds");
                     // Only the handler route retries; a failed background run waits for the next
                     // request.
                     if (config.isUpdateViews())
                         handler.postDelayed(this, STARTLISTENING_RETRY_TIME_IN_MS);
                 }
                 restarting = false;
             }
        }
    };
    
    /**
     * The handler must be non-null, since every scheduling path posts to it.
     */
    public LauncherAppWidgetHost(Context context, int hostId, Handler handler) {
        super(context, hostId);
        
        this.hostId = hostId;
        this.context = context;
        this.handler = handler;
        
        restartListeningInBackgroundRunnable = new RestartListeningRunnable();        
        restartListeningRunnable = new RestartListeningRunnable();        
    }

    @Override
    protected AppWidgetHostView onCreateView(Context context, int appWidgetId, AppWidgetProviderInfo appWidget) {
        // The host itself becomes the view's update callback, which ties view updates to the
        // restarting flag.
        return new LauncherAppWidgetHostView(context, this);
    }
    
    @Override
    public void clearViews() {
        super.clearViews();
    }
    
    /**
     * Returning true tells the view to skip applying the RemoteViews.
     */
    public boolean updateAppWidget(LauncherAppWidgetHostView view, RemoteViews remoteViews) {
        return restarting;
    }
    
    public void requestRestartListening() {
        // Removing before posting collapses a burst of requests into one run 1 s after the last.
        handler.removeCallbacks(restartListeningReserveRunnable);
        handler.postDelayed(restartListeningReserveRunnable, 1000);
    }
    
    public void cancelRestartListening() {
        if (DEBUG)
            Log.d(TAG, "cancelRestartListening");
        // Drops queued work on the handler and the executor, covering the debounce step and both
        // restart routes.
        handler.removeCallbacks(restartListeningReserveRunnable);
        ThreadPoolManager.getGeneralExecutor().remove(restartListeningInBackgroundRunnable);
        handler.removeCallbacks(restartListeningRunnable);        
    }
    
    /**
     * Synchronized, so the handler, executor and boot-delay paths never run the framework call at
     * once on this host. A failure there is logged and turned into a debounced restart request
     * instead of propagating; the boot check runs either way.
     */
    @Override
    public synchronized void startListening() {
        try {
            super.startListening();
        }
        catch (Exception e) {
            e.printStackTrace();
            requestRestartListening();
        }
        determineRebootDelayedStartListening();
    }
    
    
    
    // Shortly after boot, reserve several delayed startListening calls (checked only once)
    
    private static final long DELAYED_START_LISTENING_REQUIRED_ELAPSED_TIME = 2 * 60 * 1000;
    private static final long DELAYED_START_LISTENING_REQUEST_INTERVAL = 30 * 1000;
    private static final long DELAYED_START_LISTENING_REQUEST_COUNT = 4;
    
    private boolean delayedRebootStartListeningChecked = false;
    private Runnable delayedRebootStartListening = new Runnable() {

        @Override
        public void run() {
            try {
                Log.d("LauncherAppWidgetHost", "do delayed startListening");
                startListening();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }};
    
    /**
     * Checks only on the first call. Example: 90 s after boot, the same runnable is posted four
     * times with delays 30000, 30045, 30135 and 30270 ms, because each loop adds i×45. Those later
     * startListening calls come back here but return at once because the flag is set.
     */
    private void determineRebootDelayedStartListening() {
        if (!delayedRebootStartListeningChecked) { 
            delayedRebootStartListeningChecked = true;
            if (SystemClock.elapsedRealtime() < DELAYED_START_LISTENING_REQUIRED_ELAPSED_TIME) {
                Log.d("LauncherAppWidgetHost", "Delyed start listening reserved");
                long delay = DELAYED_START_LISTENING_REQUEST_INTERVAL;
                for (int i = 0 ; i < DELAYED_START_LISTENING_REQUEST_COUNT ; ++i) {
                    delay += i * RECURSIVE_DELAY_INCREASE;
                    handler.postDelayed(delayedRebootStartListening, delay);
                }
            }
        }
    }
    
    /**
     * Built-in providers are deleted through the separate manager; every other id is released
     * through the framework host.
     */
    public void deleteAppWidget(ComponentName providerInfo, int aWidgetId) {
        if (WidgetUtil.isBuiltInWidget(context, providerInfo)) {
            BuzzHomeAppWidgetManager.getInstance(context).deleteAppWidget(context, aWidgetId);
        }
        else
            deleteAppWidgetId(aWidgetId);
    }
}
