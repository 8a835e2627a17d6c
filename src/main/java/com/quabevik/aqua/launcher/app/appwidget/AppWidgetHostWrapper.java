/*
 * Hosts the launcher's app widgets and keeps the host listening for widget updates by retrying
 * startListening after failures. A failed startListening sets startListeningFailed and schedules
 * checkRunnable. checkRunnable reads UpdateConfig from preferences and runs a
 * RestartListeningTask, on the handler thread when view updates are enabled or on the general
 * executor when they are not. The task calls startListening again only once lastRefreshTime plus
 * the configured interval has passed, so a failed start with no earlier success is retried at
 * once. Shortly after boot, the first startListening call also queues four extra delayed attempts.
 */
package com.quabevik.aqua.launcher.app.appwidget;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.format.DateUtils;

import com.quabevik.appwidget.AppWidgetViewManager;
import com.quabevik.appwidget.BuzzHomeAppWidgetManager;
import com.quabevik.appwidget.WidgetProviderUtils;
import com.quabevik.common.util.PrefsHelper;
import com.quabevik.common.util.ThreadPoolManager;
import com.quabevik.common.util.TimberLog;

import logging.ErrorLogger;

import java.util.Set;

import jp.co.weltalin.android.saloon.preference.PrefsKey;

public class AppWidgetHostWrapper extends AppWidgetHost implements WidgetTag {
    public static final int DEFAULT_VALUE = 0;


    public Context context;
    public Handler handler;

    /**
     * True only while a background-mode RestartListeningTask (view updates disabled) is inside its
     * startListening call.
     */
    public boolean restarting = false;
    /**
     * Wall-clock millis of the last successful restart; 0 until the first RestartListeningTask
     * run.
     */
    public long lastRefreshTime;
    /**
     * Written by every startListening call and read by tasks on both the handler and executor
     * threads, hence volatile.
     */
    private volatile boolean startListeningFailed = false;

    /**
     * One task per thread path; both share lastRefreshTime and the failure flag of the enclosing
     * host.
     */
    public Runnable restartTaskMain = new RestartListeningTask();
    public Runnable restartTaskBackground = new RestartListeningTask();
    public Runnable checkRunnable = new Runnable() {

        @Override
        public void run() {
            UpdateConfig config = UpdateConfig.loadConfig(context);
            //in case of FALSE(Update in background), the restart task runs in a background thread
            if (!config.updateViewEnabled) {
                ThreadPoolManager.getGeneralExecutor().execute(restartTaskBackground);
            }
            else {
                handler.post(restartTaskMain);
            }
        }

    };

    public boolean delayedStartScheduled = false;

    public Runnable delayedStartTask = new Runnable() {
        @Override
        public void run() {
            try {
                TimberLog.d("LauncherAppWidgetHost", "Delyed start listening");
                AppWidgetHostWrapper.this.startListening();
                TimberLog.d("LauncherAppWidgetHost", "DELAYED - start listening completed");
            } catch (Throwable th) {
                ErrorLogger.logException(th);
                TimberLog.d("LauncherAppWidgetHost", "DELAYED - Trying start listening again after 10 seconds");
                handler.postDelayed(checkRunnable, 10000);
            }
        }
    };

    public AppWidgetHostWrapper(Context context, int hostId, Handler handler) {
        super(context, hostId);
        this.context = context;
        this.handler = handler;

        restartTaskBackground = new RestartListeningTask();
        restartTaskMain = new RestartListeningTask();
    }

    /**
     * Ids whose component WidgetProviderUtils recognises are dropped from the app's own managers;
     * all others are released through the framework's deleteAppWidgetId.
     */
    public void removeWidget(ComponentName componentName, int appWidgetId) {
        if (WidgetProviderUtils.isWidgetProvider(context, componentName)) {
            BuzzHomeAppWidgetManager widgetManager = BuzzHomeAppWidgetManager.getInstance(context);
            // delete
            Set<Integer> widgetIds = widgetManager.appWidgetIds;
            // When the shared id set is null, only the view manager is updated.
            if (widgetIds != null) {
                widgetIds.remove(appWidgetId);
            }
            AppWidgetViewManager.getInstance(context).removeWidget(appWidgetId);
            widgetManager.logWidgetIds();
        }
        else {
            deleteAppWidgetId(appWidgetId);
        }
    }

    @Override
    public void clearViews() {
        super.clearViews();
    }

    @Override
    public AppWidgetHostView onCreateView(Context context, int appWidgetId, AppWidgetProviderInfo providerInfo) {
        // Every widget, whatever its provider, gets a LauncherAppWidgetHostView tied back to this
        // host.
        return new LauncherAppWidgetHostView(context, this);
    }

    @Override
    synchronized public void startListening() {

        try {
            super.startListening();
            startListeningFailed = false;
        } catch (Exception ex) {
            startListeningFailed = true;
            ErrorLogger.logException(ex);
            // Removing first means repeated failures leave only one pending check, run one second
            // later.
            handler.removeCallbacks(checkRunnable);
            handler.postDelayed(checkRunnable, 1000);
        }


        // Within two minutes of boot, schedule a few extra startListening attempts (only once).
        if (!delayedStartScheduled) {
            delayedStartScheduled = true;
            // elapsedRealtime counts from boot, so the extra attempts are queued only if the first
            // call comes within 120000 ms of boot.
            if (SystemClock.elapsedRealtime() < 1000 * 60 * 2) {
                TimberLog.d("LauncherAppWidgetHost", "Delyed start listening reserved");
                long delay = 30000;
                for (int i = 0; i < 4; i++) {
                    // The delay grows by 0, 45, 90 and 135 ms, so the four attempts land at 30000,
                    // 30045, 30135 and 30270 ms.
                    delay += i*45;
                    handler.postDelayed(delayedStartTask, delay);
                }
            }
        }

    }

    public static class UpdateConfig {
        public boolean updateViewEnabled = false;
        public long intervalMillis = 0;

        public static UpdateConfig loadConfig(Context context) {
            UpdateConfig updateConfig = new UpdateConfig();
            updateConfig.updateViewEnabled = updateViewEnabledKey.getValue(context);
            // With view updates on, the interval comes from preferences (default 10 minutes); with
            // them off it is fixed at 600000 ms whatever is stored.
            if (updateConfig.updateViewEnabled)
                updateConfig.intervalMillis = intervalKey.getValue(context);
            else
                updateConfig.intervalMillis = DateUtils.MINUTE_IN_MILLIS * 10;
            return updateConfig;
        }

        public static final PrefsHelper.BoolKey updateViewEnabledKey = new PrefsHelper.BoolKey(PrefsKey.APPWIDGETHOST_OPTION_SS_UPDATEVIEW, false);
        public static final PrefsHelper.LongKey intervalKey = new PrefsHelper.LongKey(PrefsKey.APPWIDGETHOST_SS_INTERVAL, DateUtils.MINUTE_IN_MILLIS * 10);
    }

    public class RestartListeningTask implements Runnable {
        @Override
        public void run() {
            long now = System.currentTimeMillis();
            // The first run only records the time, so no restart happens until a full interval has
            // passed, unless the last start failed.
            if (lastRefreshTime == 0 && !startListeningFailed)
                lastRefreshTime = now;

            UpdateConfig config = UpdateConfig.loadConfig(context);
            long interval = config.intervalMillis;

            TimberLog.d("LauncherAppWidgetHost", "config, " + "view update=" + config.updateViewEnabled + ", interval=" + config.intervalMillis);

            // Example: an interval of 600000 with lastRefreshTime 1000 restarts only once now
            // exceeds 601000.
            if (lastRefreshTime + interval < now) {
                TimberLog.d("LauncherAppWidgetHost", "start requestRestartListening");
                restarting = !config.updateViewEnabled;

                try {
                    AppWidgetHostWrapper.this.startListening();
                    // startListening reports failure through the flag instead of throwing, so the
                    // time advances only on success and the next run retries.
                    if (!startListeningFailed)
                        lastRefreshTime = now;
                    TimberLog.d("LauncherAppWidgetHost", "start listening completed");
                } catch (Throwable th) {
                    ErrorLogger.logException(th);

                    TimberLog.d("LauncherAppWidgetHost", "We got error, retry after 10 seconds");
                    // Only main-thread mode reposts itself; background mode waits for the next
                    // checkRunnable.
                    if (config.updateViewEnabled) {
                        handler.postDelayed(this, 10000);
                    }
                }

                // Cleared on both the success and failure paths.
                restarting = false;
            }
        }
    }


}
