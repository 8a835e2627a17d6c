/*
 * Keeps the floating quick-access launcher running as a foreground service while both the
 * floating-launcher and quick-access settings are on. onCreate checks those settings, posts a
 * low-importance foreground notification on Android O and later, then registers itself with the
 * shared FloatingLauncherController as its QuickAccessLauncher. startQuickAccess, the interface
 * method through which that controller drives the service, builds the view controller, registers
 * package and system-dialog receivers, and starts two loaders: floating items, whose callback
 * wires up info badges and shows the view, and all apps, which feeds a progress manager. onDestroy
 * releases the same pieces and drops the badge listener.
 */
package com.quabevik.aqua.launcher.app.floatinglauncher;

import app.infobadge.InfoBadgeManager;
import app.infobadge.InfoBadgeUpdater;
import app.notification.channel.PullNotification;
import homecheck.DefaultHomeChecker;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.quabevik.aqua.launcher.app.AllAppsManager;
import com.quabevik.aqua.launcher.app.AppStatusChangeReceiver;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.controller.FloatingLauncherController;
import com.quabevik.aqua.launcher.app.infobadge.InfoBadgeViewModelController;
import com.quabevik.aqua.launcher.app.loader.AllAppsLoader;
import com.quabevik.aqua.launcher.app.loader.FloatingItemsLoader;
import com.quabevik.aqua.launcher.app.settings.FloatingLauncherSettingsActivity;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.model.AllApps;
import com.quabevik.aqua.launcher.model.FavoriteApps;
import com.quabevik.aqua.launcher.model.HiddenAllApps;
import com.quabevik.aqua.launcher.model.ModelLoader;
import com.quabevik.aqua.launcher.notification.BuzzNotificationChannelId;
import com.quabevik.common.util.ThreadPoolManager;
import com.quabevik.common.util.TimberLog;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import jp.co.weltalin.android.saloon.notification.NotificationId;

public class FloatingService extends Service implements FloatingLauncherController.QuickAccessLauncher {
    /**
     * Tag for the debug logs written by updateInfoBadge2 and disableInfoBadge2.
     */
    private static final String INFO_BADGE_LOG_TAG = "InfoBadgeVMController";

    /**
     * Added to InfoBadgeManager only after floating items finish loading, and removed in
     * onDestroy; it forwards every badge change to updateInfoBadge2 or disableInfoBadge2.
     */
    public InfoBadgeManager.BadgeUpdateListener infoBadgeListener = new InfoBadgeManager.BadgeUpdateListener() {
        @Override
        public void onBadgeUpdated(String componentKey, ComponentName componentName, Bundle data) {
            updateInfoBadge2(componentKey, componentName, data);
        }

        @Override
        public void onBadgeRemoved(String componentKey, ComponentName componentName) {
            disableInfoBadge2(componentKey, componentName);
        }
    };

    /**
     * Null until startQuickAccess runs and null again after onDestroy; while it is non-null, a
     * repeat startQuickAccess resumes it instead of building a new one.
     */
    public FloatingViewController floatingController;
    public AppStatusChangeReceiver appStatusReceiver;
    public SystemDialogReceiver systemDialogReceiver;

    /**
     * Loads the floating items on a background executor; onDestroy cancels it with interruption
     * allowed.
     */
    public FloatingItemsLoader appsLoader;
    /**
     * Runs loadAllApps for the all-apps list; onDestroy only drops the reference and does not
     * cancel it.
     */
    public AllAppsLoader floatingAppsLoader;

    public InfoBadgeViewModelController infoBadgeController;

    public AllAppsManager allAppsManager;
    /**
     * Set only in onAllAppsLoaded, so it stays null until that load completes.
     */
    public AllApps allApps;

    /**
     * Created on first use in startQuickAccess and shared by both loaders.
     */
    public ModelLoader modelLoader;

    // Closes the full view when the home key is pressed.
    public class SystemDialogReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered only for this action, but it still returns early on any
            // other action.
            if (!intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
                return;

            String reason = intent.getStringExtra("reason");
            // Only the "homekey" reason collapses the full view; every other reason is ignored.
            if ("homekey".equals(reason)) {
                FloatingFullView fullView = floatingController.getFullView();
                if (fullView != null) {
                    fullView.collapse();
                }
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service runs only through start requests.
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Lets the floating views react to rotation or other configuration changes.
        floatingController.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Rechecks the same two settings as startFloatingService; if either is off, the service
        // stops itself and skips setting up the controller.
        if (FloatingSettingsKeys.FLOATING_LAUNCHER_ENABLED.getValue(this)) {
            if (FloatingSettingsKeys.QUICK_ACCESS_ENABLED.getValue(this)) {   //퀵접근 옵션이 되어 있는지 체크
                // Below Android O no foreground notification is posted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    final String channelId = BuzzNotificationChannelId.SERVICE_CHANNEL_ID.getId();

                    // The set is shared with PullNotification, and add returns true only the first
                    // time this id is recorded, so the channel is created at most once per
                    // process.
                    final boolean createdNewChannel = PullNotification.createdChannelIds.add(channelId);
                    if (createdNewChannel) {
                        CharSequence name = getString(R.string.service_notification_channel_name);
                        NotificationChannel channel =
                                new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_LOW);
                        getSystemService(NotificationManager.class).createNotificationChannel(channel);
                    }

                    final Resources resources = getResources();
                    final NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
                    builder.setSmallIcon(R.drawable.notification_small_icon);
                    builder.setColor(resources.getColor(R.color.orange_ff5112));
                    builder.setContentTitle(resources.getString(R.string.quick_access_notification_title));
                    builder.setContentText(resources.getString(R.string.quick_access_notification_desc));

                    // Tapping the notification opens the floating launcher settings;
                    // FLAG_UPDATE_CURRENT reuses the single PendingIntent with request code 0.
                    final Intent pendingIntent = new Intent(this, FloatingLauncherSettingsActivity.class);
                    builder.setContentIntent(PendingIntent.getActivity(this, 0, pendingIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
                    // A service started with startForegroundService must call startForeground soon
                    // after starting, or the system fails the service.
                    startForeground(NotificationId.FLOATING_LAUNCHER.getId(), builder.build());
                }

            } else {
                stopService(new Intent(this, FloatingService.class));
                return;
            }
            // The controller receives this service as its QuickAccessLauncher before it starts, so
            // it can call back into startQuickAccess and stopQuickAccess.
            FloatingLauncherController launcher = LauncherApplication.getInstance().getFloatingLauncherController();
            launcher.setQuickAccessLauncher(this);
            launcher.startFloatingLauncher(this, null);
        } else {
            stopService(new Intent(this, FloatingService.class));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Each resource is null-checked because onDestroy can run after onCreate returned early,
        // when startQuickAccess never ran.
        if (floatingController != null) {
            floatingController.stop();
            floatingController = null;
        }

        if (appsLoader != null) {
            appsLoader.cancel(true);
            appsLoader = null;
        }

        floatingAppsLoader = null;

        if (appStatusReceiver != null) {
            unregisterReceiver(appStatusReceiver);
            appStatusReceiver = null;
        }
        if (systemDialogReceiver != null) {
            unregisterReceiver(systemDialogReceiver);
            systemDialogReceiver = null;
        }

        // Called without a check, even when the listener was never added because items never
        // loaded.
        LauncherApplication.getInstance().getInfoBadgeManager().removeListener(infoBadgeListener);
        if (infoBadgeController != null) {
            infoBadgeController = null;
        }

        modelLoader = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // STOP_FOREGROUND_REMOVE also removes the notification posted in onCreate.
            stopForeground(Service.STOP_FOREGROUND_REMOVE);
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        // The intent can be null, so extras are forwarded to resume only when one is present.
        if (intent != null) {
            FloatingViewController controller = floatingController;
            if (controller != null)
                controller.resume(intent.getExtras());
        }

        // The system does not recreate the service after killing it; startFloatingService has to
        // start it again.
        return Service.START_NOT_STICKY;
    }

    /**
     * Starts the service only if the floating launcher and quick access are enabled and
     * DefaultHomeChecker.isDefaultHome() returns true; otherwise the call does nothing.
     */
    public static void startFloatingService(Context context, Bundle extras) {
        if (FloatingSettingsKeys.FLOATING_LAUNCHER_ENABLED.getValue(context)) {
            if (FloatingSettingsKeys.QUICK_ACCESS_ENABLED.getValue(context)) {   //퀵접근 옵션이 되어 있는지 체크
                if (DefaultHomeChecker.isDefaultHome(context)) {
                    final Intent intent = new Intent(context, FloatingService.class);
                    // These extras reach onStartCommand, which passes them to the controller's
                    // resume.
                    if (extras != null)
                        intent.putExtras(extras);

                    // ContextCompat uses startForegroundService on Android O and later and plain
                    // startService below that.
                    ContextCompat.startForegroundService(context, intent);
                }
            }
        }
    }

    @Override
    public void stopQuickAccess() {
        // Stopping the service triggers onDestroy, which does all the cleanup.
        stopService(new Intent(this, FloatingService.class));
    }

    @Override
    public void startQuickAccess(Bundle extras) {
        // A repeat call only resumes with the new extras, so receivers and loaders are not
        // registered twice.
        if (floatingController != null) {
            floatingController.resume(extras);
            return;
        }

        floatingController = new FloatingLauncherControllerService(this, this);

        appStatusReceiver = AppStatusChangeReceiver.register(this);
        appStatusReceiver.addAppStatusListener(new AppStatusChangeReceiver.PackageListener() {
            @Override
            public void onPackageUpdated(String pkgName) { floatingController.onUpdateItem(pkgName); }

            @Override
            public void onPackageRemoved(String pkgName) { floatingController.onRemoveItem(pkgName); }

            @Override
            public void onPackageAdded(String pkgName) { floatingController.onAddItem(pkgName); }
        });
        // The callback is an empty lambda, so this service takes no extra action on those intents.
        appStatusReceiver.setIntentCallback(intent -> {});

        systemDialogReceiver = new SystemDialogReceiver();
        registerReceiver(systemDialogReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        if (modelLoader == null)
            modelLoader = new ModelLoader(LauncherApplication.getInstance().getItemDao());

        if (floatingController != null) {
            // Runs once the items load: it hands them to the view controller, starts listening for
            // badges and refreshes them, then builds a fresh badge controller seeded with the
            // component of every registered updater and reloads it against the items. After that
            // it subscribes the floating controller, publishes the badge controller to the shared
            // launcher controller and finally shows the view. Badge updates that arrive before
            // this point are dropped by the null checks in updateInfoBadge2 and disableInfoBadge2.
            appsLoader = new FloatingItemsLoader(modelLoader, itemContainer -> {
                floatingController.setFloatingLauncherApps(itemContainer);
                final InfoBadgeManager badgeRegistry = LauncherApplication.getInstance().getInfoBadgeManager();

                badgeRegistry.addListener(infoBadgeListener);
                badgeRegistry.refreshBadges();
                infoBadgeController = new InfoBadgeViewModelController();
                for (InfoBadgeUpdater updater : badgeRegistry.updaters.values()) {
                    infoBadgeController.badgeComponents.add(updater.getComponentName());
                }

                infoBadgeController.reloadBadges(itemContainer);
                // The cast requires the controller built above to be an AbsFloatingViewController.
                infoBadgeController.addBadgeListener(InfoBadgeViewModelController.ContainerType.FloatingApps, (AbsFloatingViewController) floatingController);

                LauncherApplication.getInstance().getFloatingLauncherController().setInfoBadgeController(infoBadgeController);

                floatingController.show();
            });

            appsLoader.executeOnExecutor(ThreadPoolManager.getGeneralExecutor());
        }

        allAppsManager = new AllAppsManager();
        final AllAppsManager.AllAppsLoadProgressManager progressManager = allAppsManager.getAllAppsLoadProgressManager();

        // All apps are loaded separately from the floating apps above.
        floatingAppsLoader = new AllAppsLoader(modelLoader, new AllAppsLoader.LoadListener() {
            @Override
            public void onLoadStarted() { progressManager.onLoadStart(); }

            @Override
            public void onAppsPrepared(AllApps allApps, HiddenAllApps hidden, FavoriteApps favoriteApps) { }

            @Override
            public void onProgressChanged(int current, int total) { progressManager.onLoadProgressUpdate(current, total); }

            @Override
            public void onFavoriteAppsLoaded(FavoriteApps favoriteApps) { }

            @Override
            public void onAllAppsLoaded(AllApps loaded) {
                allApps = loaded;
                progressManager.onLoadComplete();
            }
        });
        floatingAppsLoader.loadAllApps();
    }

    /**
     * Passing a count of 0 with no dot clears the badge for that component.
     */
    public final void disableInfoBadge2(String componentKey, ComponentName componentName) {
        TimberLog.d(INFO_BADGE_LOG_TAG, "disableInfoBadge()" + componentKey);

        if (infoBadgeController != null)
            infoBadgeController.updateBadges(componentName, 0, false);
    }

    public final void updateInfoBadge2(String key, ComponentName componentName, Bundle data) {
        TimberLog.d(INFO_BADGE_LOG_TAG, "updateInfoBadge()" + key);

        // A null bundle leaves the badge unchanged instead of clearing it.
        if (data == null) {
            TimberLog.d(INFO_BADGE_LOG_TAG, "  data is null");
            return;
        }

        // A missing "count" falls back to Bundle's default of 0 and a missing "badge_dot" to
        // false, so a bundle holding only count=3 becomes updateBadges(componentName, 3, false).
        if (infoBadgeController != null)
            infoBadgeController.updateBadges(componentName, data.getInt("count"), data.getBoolean("badge_dot", false));
    }

    @Override
    public AllApps getAllApps() {
        // Returns null until the all-apps load has completed.
        return allApps;
    }

    @Override
    public AllAppsManager getAllAppsManager() {
        // Null until startQuickAccess has run.
        return allAppsManager;
    }

    @Override
    public InfoBadgeViewModelController getInfoBadgeViewModelController() {
        // Null until the floating items have loaded, and after onDestroy.
        return infoBadgeController;
    }
}
