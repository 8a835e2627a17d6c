package com.quabevik.aqua.launcher.app;

import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetHost;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.quabevik.aqua.homepackbuzz.apps.service.client.AppsServiceClient;
import com.quabevik.aqua.homepackbuzz.apps.service.client.HomepackbuzzAppsServiceClient;
import com.quabevik.aqua.homepackbuzz.client.android.HomepackbuzzLauncherClient;
import com.quabevik.aqua.homepackbuzz.client.android.HomepackbuzzWidgetClient;
import com.quabevik.aqua.launcher.app.appwidget.AppWidgetBinder;
import com.quabevik.aqua.launcher.app.appwidget.LauncherAppWidgetManager;
import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.aqua.launcher.app.controller.AdvertisingIdClientController;
import com.quabevik.aqua.launcher.app.controller.ControllerLoader;
import com.quabevik.aqua.launcher.app.controller.FloatingLauncherController;
import com.quabevik.aqua.launcher.app.controller.LauncherUpdateController;
import com.quabevik.aqua.launcher.app.infobadge.InfoBadgeViewModelController;
import com.quabevik.aqua.launcher.app.obvator.ObvaTorResultCache;
import com.quabevik.aqua.launcher.app.obvator.appkind.AppKindCache;
import com.quabevik.aqua.launcher.app.obvator.recommendedapps.RecommendedAppsCache;
import com.quabevik.aqua.launcher.app.obvator.stats.AppUsingStatsHelper;
import com.quabevik.aqua.launcher.app.service.UserInfo;
import com.quabevik.aqua.launcher.pushservice.PushService;
import com.quabevik.aqua.launcher.pushservice.PushServiceImpl;
import com.quabevik.aqua.launcher.app.service.stats.HomepackbuzzStatsDelegator;
import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.aqua.launcher.app.floatinglauncher.FloatingLauncherState;
import com.quabevik.aqua.launcher.app.floatinglauncher.PackageTracker;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.ModelTreeUtil;
import com.quabevik.aqua.launcher.model.ApplicationItem;
import com.quabevik.aqua.launcher.model.dao.DaoTransactionManager;
import com.quabevik.aqua.launcher.model.dao.sqlite.SQLiteTransactionManager;
import app.push.PushRegistration;
import app.push.PushRegistrationImpl;
import com.quabevik.aqua.launcher.model.AllApps;
import com.quabevik.aqua.launcher.model.AppWidgetItem;
import com.quabevik.aqua.launcher.model.ApplicationDataCache;
import com.quabevik.aqua.launcher.model.dao.AnimatedIconIdDao;
import com.quabevik.aqua.launcher.model.dao.AppChangeCountDao;
import com.quabevik.aqua.launcher.model.dao.AppUsedStatisticsDao;
import com.quabevik.aqua.launcher.model.dao.DownloadFenrevioIdDao;
import com.quabevik.aqua.launcher.model.dao.FakePackageDataDao;
import com.quabevik.aqua.launcher.model.dao.FavoriteMyIconDao;
import com.quabevik.aqua.launcher.model.dao.ImageDataDao;
import com.quabevik.aqua.launcher.model.dao.InfoBadgeDao;
import com.quabevik.aqua.launcher.model.dao.InstallShortcutDataDao;
import com.quabevik.aqua.launcher.model.dao.ItemDao;
import com.quabevik.aqua.launcher.model.dao.ObvaTorPrefsDao;
import com.quabevik.aqua.launcher.model.dao.ObvaTorResultDao;
import com.quabevik.aqua.launcher.model.dao.ServiceNoticeDao;
import com.quabevik.aqua.launcher.model.dao.sqlite.SQLiteAnimatedIconIdDao;
import com.quabevik.aqua.launcher.model.dao.sqlite.SQLiteAppChangeCountDao;
import com.quabevik.aqua.launcher.model.dao.sqlite.SQLiteAppUsedStatisticsDao;
import com.quabevik.aqua.launcher.model.dao.sqlite.SQLiteDownloadFenrevioIdDao;
import com.quabevik.aqua.launcher.model.dao.sqlite.SQLiteFakePackageDataDao;
import com.quabevik.aqua.launcher.model.dao.sqlite.SQLiteFavoriteMyIconDao;
import com.quabevik.aqua.launcher.model.dao.sqlite.SQLiteImageDataDao;
import com.quabevik.aqua.launcher.model.dao.sqlite.SQLiteInfoBadgeDao;
import com.quabevik.aqua.launcher.model.dao.sqlite.SQLiteInstallShortcutDataDao;
import com.quabevik.aqua.launcher.model.dao.sqlite.SQLiteItemDao;
import com.quabevik.aqua.launcher.model.dao.sqlite.SQLiteObvaTorManager;
import com.quabevik.aqua.launcher.model.dao.sqlite.SQLiteObvaTorPrefsDao;
import com.quabevik.aqua.launcher.model.dao.sqlite.SQLiteObvaTorResultDao;
import com.quabevik.aqua.launcher.model.dao.sqlite.SQLiteServiceNoticeDao;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.springframework.http.HttpStatus;
import org.springframework.web.client.HttpClientErrorException;

import app.fenrevio.icons.IconManager;
import apps.loader.RecommendPackageRequest;
import app.infobadge.ContainerBadgeTracker;
import app.infobadge.InfoBadgeManager;
import app.fenrevio.PhotoCache;
import homecheck.DefaultHomeChecker;
import apps.loader.RecommendIconCache;
import app.launcher.shortcut.ShortcutQueryHelper;
import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * The launcher's Application: one instance per process, reached through the static accessors
 * below (callers use several names for it). It owns the DAOs, caches and clients the screens
 * share, the controller loader of the build, and a reference to the live home activity.
 */
public abstract class LauncherApplication extends Application implements androidx.work.Configuration.Provider {
    public static final boolean DEBUG = false;

    /** The running instance; set in onCreate. */
    public static LauncherApplication instance;

    private ControllerLoader controllerLoader;
    private HomeActivity homeActivity;
    private Activity currentActivity;

    private ApplicationDataCache applicationDataCache;
    private ItemDao itemDao;
    private HomepackbuzzLauncherClient homepackbuzzClient;
    private HomepackbuzzWidgetClient widgetClient;
    private HomepackbuzzAppsServiceClient appsServiceClient;
    private InfoBadgeManager infoBadgeManager;
    private IconManager iconManager;
    private AppWidgetBinder appWidgetBinder;
    private LauncherAppWidgetManager appWidgetManager;
    /** The loaded apps, held weakly so they can be collected once nothing else holds them. */
    private WeakReference<AllApps> allApps;
    /** A manager made for a popup's own load, held weakly (reused while it is alive). */
    public WeakReference<AllAppsManager> allAppsManagerRef;
    private final PackageTracker packageTracker = new PackageTracker();
    private final FloatingLauncherState floatingLauncherState = new FloatingLauncherState();
    /** Packages of fake shortcuts registered in this process. */
    private final Set<String> fakePackageNames = new HashSet<>();
    private AllAppsManager allAppsManager;
    private UserInfo userInfo;
    private PushService pushHandler;
    private PushRegistration pushService;
    private HomepackbuzzStatsDelegator homepackbuzzStatsDelegator;
    private AppUsingStatsHelper appUsingStatsHelper;
    private InfoBadgeViewModelController infoBadgeViewModelController;
    private FloatingLauncherController floatingLauncherController;
    private AdvertisingIdClientController advertisingIdClientController;
    private final ObvaTorResultCache obvaTorResultCache = new ObvaTorResultCache();
    private AppKindCache appKindCache;
    private RecommendedAppsCache recommendedAppsCache;

    private ObvaTorResultDao obvaTorResultDao;
    private ObvaTorPrefsDao obvaTorPrefsDao;
    private AppUsedStatisticsDao appUsedStatisticsDao;
    private FakePackageDataDao fakePackageDataDao;
    private FavoriteMyIconDao favoriteMyIconDao;
    private ImageDataDao imageDataDao;
    private InfoBadgeDao infoBadgeDao;
    private InstallShortcutDataDao installShortcutDataDao;
    private DownloadFenrevioIdDao downloadFenrevioIdDao;
    private AnimatedIconIdDao animatedIconIdDao;
    private AppChangeCountDao appChangeCountDao;
    private final Lazy<ServiceNoticeDao> serviceNoticeDao = LazyKt.lazy(() -> new SQLiteServiceNoticeDao(this));
    /** App kind to recommended icon URL, kept on disk under the cache directory. */
    public final Lazy<RecommendPackageRequest> recommendPackageCache = LazyKt.lazy(() -> new RecommendPackageRequest(getCacheDir().getPath()));
    /** Recommended-app icon files, one per app kind, read by the icon loaders. */
    public final Lazy<RecommendIconCache> recommendedAppsIconCache = LazyKt.lazy(() -> new RecommendIconCache(this));
    /** The pinned shortcuts the system holds for this launcher (ShortcutReceiverActivity). */
    public final Lazy<ShortcutQueryHelper> shortcutManager = LazyKt.lazy(() -> new ShortcutQueryHelper(this));

    private static final String TAG = "LauncherApplication";

    /** Time of the last launcher update check, in milliseconds. */
    public long lastUpdateCheckMillis;

    /** Which home items show each app's badge; one tracker for the process. */
    public final ContainerBadgeTracker containerBadgeRegistry = new ContainerBadgeTracker();

    /** The signed-in user's photo, shared by the screens that show it. */
    public final PhotoCache photoCache = new PhotoCache();
    /** The same tracker, under the name the home views use. */
    public final ContainerBadgeTracker containerBadgeTracker = containerBadgeRegistry;

    /** The badge tracker under the name ItemEditView records container changes with. */
    public final ContainerBadgeTracker containerChangeRecorder = containerBadgeRegistry;

    /** Re-runs what waits for the network when it comes back (NetworkChangeReceiver). */
    public final NetworkRetryHandler networkRetryHandler = new NetworkRetryHandler();

    private AppReplaceHistory appReplaceHistory;
    /** Read once on the main thread (it needs a WebView) for the workers that send it. */
    private String userAgent;

    // ---- the static forms callers reach the instance by ----

    public static LauncherApplication getInstance() {
        return instance;
    }

    public static LauncherApplication getInstance2() {
        return instance;
    }

    public static LauncherApplication instance() {
        return instance;
    }

    public static LauncherApplication requireInstance() {
        if (instance == null) {
            throw new IllegalStateException("LauncherApplication is not created yet");
        }
        return instance;
    }

    public static LauncherApplication getAppInstance() {
        return instance;
    }

    public static LauncherApplication get() {
        return instance;
    }

    public static LauncherApplication getApp() {
        return instance;
    }

    public static LauncherApplication getKeptInstance() {
        return instance;
    }

    public static LauncherApplication getApplication() {
        return instance;
    }

    public static LauncherApplication getAppRuntime() {
        return instance;
    }

    public static LauncherApplication getItemController() {
        return instance;
    }

    /** Makes sure the instance's context is ready for a caller started before any activity. */
    public static LauncherApplication initialize(Context context) {
        if (instance == null && context.getApplicationContext() instanceof LauncherApplication) {
            instance = (LauncherApplication) context.getApplicationContext();
        }
        return instance;
    }

    public static final class AppRuntime {
        public static LauncherApplication getInstance() {
            return instance;
        }

        public static LauncherApplication requireInstance() {
            return LauncherApplication.requireInstance();
        }

        public static LauncherApplication get() {
            return instance;
        }

        public static LauncherApplication instance() {
            return instance;
        }

        public static LauncherApplication getApplication() {
            return instance;
        }
    }

    public static final class Companion {
        public static LauncherApplication getInstance() {
            return instance;
        }

        public static LauncherApplication requireInstance() {
            return LauncherApplication.requireInstance();
        }

        public static LauncherApplication getApp() {
            return instance;
        }

        public static LauncherApplication get() {
            return instance;
        }
    }

    public static final class Holder {
        public static LauncherApplication get() {
            return instance;
        }

        public static Context getContext() {
            return instance;
        }
    }

    /** The default-home setting: which home the system uses and the screen that changes it. */
    public static final class HomeSettingsHelper {
        public static LauncherApplication requireInstance() {
            return LauncherApplication.requireInstance();
        }

        public static void openHomeSettings(Context context) {
            Intent intent = new Intent(Settings.ACTION_HOME_SETTINGS);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                context.startActivity(new Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }

        /**
         * FOCUSED when no home is the default yet (the system asks), FOCUSED_ANOTHER_HOME when
         * another home is the default, LIST when this launcher already is.
         */
        public static DefaultHomeAttractionView.LayoutType getCurrentHomeType(Context context) {
            String defaultHome = DefaultHomeChecker.getDefaultHomePackage(context);
            if (defaultHome == null) {
                return DefaultHomeAttractionView.LayoutType.FOCUSED;
            }
            if (defaultHome.equals(context.getPackageName())) {
                return DefaultHomeAttractionView.LayoutType.LIST;
            }
            return DefaultHomeAttractionView.LayoutType.FOCUSED_ANOTHER_HOME;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isExternalStorageWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Asks the user to make this launcher the default home when it is not; returns whether the
     * request was shown.
     */
    public static boolean showDefaultHomeSelectionDialogIfNeeds(Context context) {
        if (DefaultHomeChecker.isDefaultHome(context)) {
            return false;
        }
        HomeSettingsHelper.openHomeSettings(context);
        return true;
    }

    // ---- life cycle ----

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        controllerLoader = onCreateControllerLoader();
        userAgent = webutil.UserAgent.userAgent(this);
        // The theme service clients (fenrevio, board) the home menu and theme screens call.
        jp.co.weltalin.android.kisekae.data.api.Api.init(kotlinx.coroutines.c0_2.createServerConfig(this));
        checkLauncherVersion();
        // The power-connect campaign library's setup (TaggedRunnable 22): notification icon, feed URL, feed download.
        new com.quabevik.appwidget.TaggedRunnable(this, 22).run();
        registerActivityLifecycleCallbacks(new LauncherActivityLifecycleCallbacks(this));
        // The region check of the screens that ask for it (GdprActivityCallbacks.CreatedSdkActivity, ResumedSdkActivity).
        registerActivityLifecycleCallbacks(new jp.co.weltalin.android.kisekae.gdpr.GdprActivityCallbacks());
        // Connectivity changes reach only receivers registered at run time (Android 7 on): retries and the user info.
        android.content.IntentFilter connectivity = new android.content.IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(new NetworkChangeReceiver(), connectivity);
        registerReceiver(new NetworkStatusChangeReceiver(), connectivity);
        // The web screens' sign-in events refresh the user's details and widget role (LauncherRefreshListener).
        app.dorriza.ListenerBroadcastReceiver webEvents = new app.dorriza.ListenerBroadcastReceiver();
        webEvents.listeners.add(new LauncherRefreshListener());
        android.content.IntentFilter webEvent = new android.content.IntentFilter(com.quabevik.aqua.launcher.app.service.web.HomepackbuzzReceiver.ACTION_EVENT);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) registerReceiver(webEvents, webEvent, RECEIVER_NOT_EXPORTED); else registerReceiver(webEvents, webEvent);
        // Nor does POWER_CONNECTED (Android 8 on): the power-connect campaigns' receiver.
        registerReceiver(new jp.co.weltalin.android.lib.selrovel.recievers.SelroVelReceiver(), new android.content.IntentFilter(Intent.ACTION_POWER_CONNECTED));
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            // An activity counts as current from its creation (a screen that builds its views in
            // onCreate asks for it there) until another one is created or resumed.
            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { currentActivity = activity; }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityResumed(Activity activity) { currentActivity = activity; }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
            @Override public void onActivityDestroyed(Activity activity) {
                if (currentActivity == activity) currentActivity = null;
            }
        });
    }

    /**
     * Tells the update controller of a first install (no version stored yet) or of a version change,
     * which migrates the stored values between the two version codes; then stores both codes.
     */
    public void checkLauncherVersion() {
        int oldVersion = LauncherVersionPrefs.CURRENT_VERSION.getValue(this);
        int newVersion = getVersionCode();
        if (oldVersion == newVersion) return;
        LauncherUpdateController updateController = controllerLoader.createLauncherUpdateController(this);
        if (oldVersion == 0) {
            updateController.onLauncherFirstInstalled();
        } else {
            updateController.onLauncherVersionUpdated(oldVersion, newVersion);
        }
        LauncherVersionPrefs.PRE_VERSION.setValue(this, oldVersion);
        LauncherVersionPrefs.CURRENT_VERSION.setValue(this, newVersion);
    }

    /**
     * WorkManager starts on its first use with its default configuration (this manifest holds no
     * androidx.startup provider, which would start it with the same configuration).
     */
    @Override
    public androidx.work.Configuration getWorkManagerConfiguration() {
        return new androidx.work.Configuration.Builder().build();
    }

    /** The build's factory of feature controllers (GlobalLauncherApplication, YJLauncherApplication). */
    protected abstract ControllerLoader onCreateControllerLoader();

    public ControllerLoader getControllerLoader() {
        return controllerLoader;
    }

    // ---- the home screen ----

    public HomeActivity getHomeActivity() {
        return homeActivity;
    }

    /** HomeActivity registers itself when created and clears itself when destroyed. */
    public void setHomeActivity(HomeActivity activity) {
        homeActivity = activity;
    }

    public WorkspaceView getWorkspaceView() {
        return homeActivity == null ? null : homeActivity.workspaceView;
    }

    /** The activity in front (the one created or resumed last), or null when it was destroyed. */
    public Activity getCurrentActivity() {
        return currentActivity;
    }

    // ---- models, caches and DAOs (created on first use) ----

    public synchronized ApplicationDataCache getApplicationDataCache() {
        if (applicationDataCache == null) applicationDataCache = new ApplicationDataCache(this);
        return applicationDataCache;
    }

    public synchronized ItemDao getItemDao() {
        if (itemDao == null) itemDao = new SQLiteItemDao(this, getApplicationDataCache());
        return itemDao;
    }

    public synchronized IconManager getIconManager() {
        if (iconManager == null) iconManager = new IconManager(this);
        return iconManager;
    }

    public synchronized AppWidgetBinder getAppWidgetBinder() {
        if (appWidgetBinder == null) appWidgetBinder = new AppWidgetBinder(this);
        return appWidgetBinder;
    }

    public synchronized LauncherAppWidgetManager getAppWidgetManager() {
        if (appWidgetManager == null) appWidgetManager = new LauncherAppWidgetManager(this);
        return appWidgetManager;
    }

    public AllApps getAllApps() {
        return allApps == null ? null : allApps.get();
    }

    public void setAllApps(AllApps allApps) {
        this.allApps = new WeakReference<>(allApps);
    }

    public synchronized AppReplaceHistory getAppReplaceHistory() {
        if (appReplaceHistory == null) appReplaceHistory = new AppReplaceHistory(this);
        return appReplaceHistory;
    }

    /**
     * Clears the launcher's settings: the default preferences, where every HomePrefs/PrefsHelper
     * key is kept (MultiTask.CLEAR_SETTINGS). Clearing the whole file, as NewFeaturePrefs.reset does
     * for its own file, is my choice; commit() so a restart right after reads the defaults.
     */
    public void clearSettings() {
        PreferenceManager.getDefaultSharedPreferences(this).edit().clear().commit();
    }

    /**
     * What waits for the network: the my-icon loads that failed (MyIconErrorHandler keeps them by
     * URI). Their retry timing is cleared and a retry run is queued, as the handler does on its own
     * connectivity broadcast. Choosing the icon loads as the only waiting work is my choice: no other
     * pending-request holder exists in this tree.
     */
    public class NetworkRetryHandler {
        public void retry() {
            IconManager manager;
            synchronized (LauncherApplication.this) {
                manager = iconManager;
            }
            // No icon manager yet means no icon load has failed.
            if (manager == null || manager.myIconErrorHandler == null) return;
            // Receivers run on the main thread, as the handler's retry run does.
            manager.myIconErrorHandler.retryStates.clear();
            manager.myIconErrorHandler.scheduleRetry();
        }
    }

    /** The running home screen, or null. */
    public HomeActivity getLauncher() {
        return homeActivity;
    }

    public PackageTracker getPackageTracker() {
        return packageTracker;
    }

    public FloatingLauncherState getFloatingLauncherState() {
        return floatingLauncherState;
    }

    /** Registers the package of a fake shortcut in this process. */
    public void registerFakePackage(String packageName) {
        synchronized (fakePackageNames) {
            fakePackageNames.add(packageName);
        }
    }

    /** The stored fake packages (label per package name). */
    public FakePackageDataDao getFakePackageList() {
        return getFakePackageDataDao();
    }

    public synchronized AllAppsManager getAllAppsManager() {
        if (allAppsManager == null) allAppsManager = new AllAppsManager();
        return allAppsManager;
    }

    public synchronized UserInfo getUserInfo() {
        if (userInfo == null) userInfo = new UserInfo();
        return userInfo;
    }

    /** The signed-in user's state, refreshed after a web sign-in, sign-up, sign-out or dismiss (LauncherRefreshListener). */
    public UserInfo getStateUpdater() {
        return getUserInfo();
    }

    /** Registers for push messages and handles the ones received (GCMIntentService). */
    public synchronized PushService getPushHandler() {
        if (pushHandler == null) pushHandler = new PushServiceImpl();
        return pushHandler;
    }

    /** Uploads the push registration id to the theme service, at most once a day unless forced. */
    public synchronized PushRegistration getPushService() {
        if (pushService == null) pushService = new PushRegistrationImpl();
        return pushService;
    }

    /** The transactions of the launcher's one SQLite database (begin, commit, rollback). */
    public DaoTransactionManager getDaoTransactionManager() {
        return SQLiteTransactionManager.getInstance(this);
    }

        public synchronized HomepackbuzzStatsDelegator getHomepackbuzzStatsDelegator() {
        if (homepackbuzzStatsDelegator == null) homepackbuzzStatsDelegator = new HomepackbuzzStatsDelegator(this, getUserInfo());
        return homepackbuzzStatsDelegator;
    }

    public synchronized AppUsingStatsHelper getAppUsingStatsHelper() {
        if (appUsingStatsHelper == null) appUsingStatsHelper = new AppUsingStatsHelper(this);
        return appUsingStatsHelper;
    }

    public synchronized InfoBadgeViewModelController getInfoBadgeViewModelController() {
        if (infoBadgeViewModelController == null) infoBadgeViewModelController = new InfoBadgeViewModelController();
        return infoBadgeViewModelController;
    }

    public synchronized FloatingLauncherController getFloatingLauncherController() {
        if (floatingLauncherController == null) floatingLauncherController = controllerLoader.createFloatingLauncherController(this);
        return floatingLauncherController;
    }

    public synchronized AdvertisingIdClientController getAdvertisingIdClientController() {
        if (advertisingIdClientController == null) advertisingIdClientController = controllerLoader.createAdvertisingIdClientController(this);
        return advertisingIdClientController;
    }

    public ObvaTorResultCache getObvaTorResultCache() {
        return obvaTorResultCache;
    }

    public synchronized AppKindCache getAppKindCache() {
        if (appKindCache == null) appKindCache = new AppKindCache(getCacheDir().getPath());
        return appKindCache;
    }

    public synchronized RecommendedAppsCache getRecommendedAppsCache() {
        if (recommendedAppsCache == null) recommendedAppsCache = new RecommendedAppsCache(getCacheDir().getPath());
        return recommendedAppsCache;
    }

    public synchronized ObvaTorResultDao getObvaTorResultDao() {
        if (obvaTorResultDao == null) obvaTorResultDao = new SQLiteObvaTorResultDao(this);
        return obvaTorResultDao;
    }

    public synchronized ObvaTorPrefsDao getObvaTorPrefsDao() {
        if (obvaTorPrefsDao == null) obvaTorPrefsDao = new SQLiteObvaTorPrefsDao(this);
        return obvaTorPrefsDao;
    }

    public ObvaTorPrefsDao getObvaTorPrefDao() {
        return getObvaTorPrefsDao();
    }

    public synchronized AppUsedStatisticsDao getAppUsedStatisticsDao() {
        if (appUsedStatisticsDao == null) appUsedStatisticsDao = new SQLiteAppUsedStatisticsDao(this);
        return appUsedStatisticsDao;
    }

    public synchronized FakePackageDataDao getFakePackageDataDao() {
        if (fakePackageDataDao == null) fakePackageDataDao = new SQLiteFakePackageDataDao(this);
        return fakePackageDataDao;
    }

    public synchronized FavoriteMyIconDao getFavoriteMyIconDataDao() {
        if (favoriteMyIconDao == null) favoriteMyIconDao = new SQLiteFavoriteMyIconDao(this);
        return favoriteMyIconDao;
    }

    public synchronized ImageDataDao getImageDataDao() {
        if (imageDataDao == null) imageDataDao = new SQLiteImageDataDao(this);
        return imageDataDao;
    }

    public synchronized InfoBadgeDao getInfoBadgeDao() {
        if (infoBadgeDao == null) infoBadgeDao = new SQLiteInfoBadgeDao(this);
        return infoBadgeDao;
    }

    public synchronized InstallShortcutDataDao getInstallShortcutDataDao() {
        if (installShortcutDataDao == null) installShortcutDataDao = new SQLiteInstallShortcutDataDao(this);
        return installShortcutDataDao;
    }

    public synchronized DownloadFenrevioIdDao getDownloadFenrevioIdDao() {
        if (downloadFenrevioIdDao == null) downloadFenrevioIdDao = new SQLiteDownloadFenrevioIdDao(this);
        return downloadFenrevioIdDao;
    }

    public synchronized AnimatedIconIdDao getAnimatedIconIdDao() {
        if (animatedIconIdDao == null) animatedIconIdDao = new SQLiteAnimatedIconIdDao(this);
        return animatedIconIdDao;
    }

    public synchronized AppChangeCountDao getAppChangeCountDao() {
        if (appChangeCountDao == null) appChangeCountDao = new SQLiteAppChangeCountDao(this);
        return appChangeCountDao;
    }

    /** How often one app was replaced by another (the app change counts). */
    public AppChangeCountDao getComponentChangeCounter() {
        return getAppChangeCountDao();
    }

    /** The default app chosen per app kind (the app preferences). */
    public ObvaTorPrefsDao getDefaultAppMatcher() {
        return getObvaTorPrefsDao();
    }

    /** The package-to-recommended-icon-URL cache (recommendPackageCache), as the recommended-app loaders name it. */
    public RecommendPackageRequest getRecommendedPacakgeToUrlCache() {
        return recommendPackageCache.getValue();
    }

    public RecommendIconCache getRecommendedAppsIconCache() {
        return recommendedAppsIconCache.getValue();
    }

    public Lazy<ServiceNoticeDao> getServiceNoticeDao() {
        return serviceNoticeDao;
    }

    /** Id of the theme downloaded last, or 0 when there is none. */
    public long getLatestFenrevioId() {
        return getDownloadFenrevioIdDao().findLatestFenrevioId();
    }

    // ---- services ----

    /** The theme service's client, on the host of R.string.homepackbuzz_service_host. */
    public synchronized HomepackbuzzLauncherClient getHomepackbuzzClient() {
        if (homepackbuzzClient == null) homepackbuzzClient = new HomepackbuzzLauncherClient(this);
        return homepackbuzzClient;
    }

    /** The widget service's client, on the host of R.string.widget_service_host. */
    public synchronized HomepackbuzzWidgetClient getWidgetClient() {
        if (widgetClient == null) widgetClient = new HomepackbuzzWidgetClient(this);
        return widgetClient;
    }

    /** The apps service's client (app kinds, preferences, recommended apps, usage stats). */
    public synchronized HomepackbuzzAppsServiceClient getHomepackbuzzAppsServiceClient() {
        if (appsServiceClient == null) {
            String sslPort = getString(R.string.homepackbuzz_apps_service_ssl_port);
            appsServiceClient = new AppsServiceClient(
                    new HomepackbuzzAppsServiceClient.ServerConfiguration(getString(R.string.homepackbuzz_apps_service_host), -1,
                            TextUtils.isEmpty(sslPort) ? -1 : Integer.parseInt(sslPort)),
                    new HomepackbuzzAppsServiceClient.ClientCredentials(getString(R.string.homepackbuzz_apps_service_clientId),
                            getString(R.string.homepackbuzz_apps_service_clientSecret), getString(R.string.homepackbuzz_apps_service_clientKey)));
        }
        return appsServiceClient;
    }

    /** The unread badges of the stored badge rows; their changes go to the home screen's badge registry. */
    public synchronized InfoBadgeManager getInfoBadgeManager() {
        if (infoBadgeManager == null) {
            infoBadgeManager = new InfoBadgeManager(getInfoBadgeDao());
            infoBadgeManager.addListener(new BadgeUpdateListener(this));
            // From here on the call and message badges follow the system's badge setting and this app's notification access.
            new ResolverAwareTask(this, getContentResolver()).observe("notification_badging", "enabled_notification_listeners");
        }
        return infoBadgeManager;
    }

    public SQLiteObvaTorManager getObvaTorManager() {
        return SQLiteObvaTorManager.getInstance(this);
    }

    // ---- errors ----

    public void sendErrorReport(Throwable throwable) {
        sendErrorReport(null, throwable);
    }

    public void sendErrorReport(String message, Throwable throwable) {
        Log.e(TAG, message == null ? "error report" : message, throwable);
    }

    public void reportException(Throwable throwable) {
        sendErrorReport(null, throwable);
    }

    /**
     * A 410 (Gone) from the theme service means this launcher version is no longer served: the
     * user is asked to update. Returns whether the error was that.
     */
    public boolean handleHttpGone(Throwable throwable) {
        for (Throwable t = throwable; t != null; t = t.getCause()) {
            if (t instanceof HttpClientErrorException && ((HttpClientErrorException) t).getStatusCode() == HttpStatus.GONE) {
                if (currentActivity != null) {
                    showUpdateDialog(currentActivity, true);
                }
                return true;
            }
            if (t.getCause() == t) break;
        }
        return false;
    }

    public boolean checkLauncherUpgradeRequired(Throwable throwable) {
        return handleHttpGone(throwable);
    }

    public boolean handleCommonError(Throwable throwable) {
        return handleHttpGone(throwable);
    }

    public boolean handleError(Throwable throwable) {
        return handleHttpGone(throwable);
    }

    /** Asks for the launcher update on the store; a forced update can't be put off. */
    public void showUpdateDialog(Context context, boolean forced) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.launcher_update_dialog_title)
                .setMessage(R.string.launcher_update_dialog_message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> openMarketWithReferrer(getPackageName(), null, "launcher_update"))
                .setCancelable(!forced);
        if (!forced) {
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        builder.show();
    }

    // ---- items ----

    /** Deletes the item from the database; a widget also gives its id back to the host. */
    public void removeItem(AbsItem item, AppWidgetHost appWidgetHost) {
        if (item instanceof AppWidgetItem && appWidgetHost != null) {
            appWidgetHost.deleteAppWidgetId(((AppWidgetItem) item).getAppWidgetId());
        }
        getItemDao().delete(item);
    }

    /**
     * Removes the item and, for a container, everything under it from the database; widget ids
     * in keptWidgetIds stay bound (their views are reused). With detach the item also leaves its
     * parent container.
     */
    public void removeItemRecursive(AbsItem item, AppWidgetHost appWidgetHost, Set<Integer> keptWidgetIds, boolean detach) {
        ModelTreeUtil.traverse(item, (context, child) -> {
            if (child instanceof AppWidgetItem && keptWidgetIds != null
                    && keptWidgetIds.contains(((AppWidgetItem) child).getAppWidgetId())) {
                getItemDao().delete(child);
            } else {
                removeItem(child, appWidgetHost);
            }
        });
        if (detach && item.getParent() != null) {
            item.getParent().removeChild(item);
        }
    }

    public void deleteItem(AbsItem item, AppWidgetHost appWidgetHost) {
        removeItem(item, appWidgetHost);
    }

    // ---- device and package facts ----

    public int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null ? "" : info.versionName;
    }

    private PackageInfo getPackageInfo() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public int getStatusBarHeight() {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? getResources().getDimensionPixelSize(id) : 0;
    }

    public int getHeightPixels() {
        return getResources().getDisplayMetrics().heightPixels;
    }

    /** Country of the SIM, else of the locale. */
    public String getCountry() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm == null ? null : tm.getSimCountryIso();
        return country == null || country.isEmpty() ? getCountryCode() : country.toUpperCase(Locale.ENGLISH);
    }

    public String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    public String getUserAgent() {
        return userAgent;
    }

    // ---- market, settings and restart ----

    public void openMarketPage(String packageName) {
        openMarketWithReferrer(packageName, null, null);
    }

    public void openMarketPageDefault(String packageName) {
        openMarketPage(packageName);
    }

    public void openMarketPageWithSource(String packageName) {
        openMarketWithReferrer(packageName, null, null);
    }

    public void openMarketPageWithSource(String packageName, String source) {
        openMarketWithReferrer(packageName, null, source);
    }

    public void showMarket(String packageName) {
        openMarketPage(packageName);
    }

    public void openStorePage(String packageName) {
        openMarketPage(packageName);
    }

    /** Opens the app store page of the package; campaign and referrer go into the link when given. */
    public void openMarketWithReferrer(String packageName, String campaign, String referrer) {
        StringBuilder uri = new StringBuilder("market://details?id=").append(packageName);
        if (referrer != null) {
            uri.append("&referrer=").append(Uri.encode(campaign == null ? referrer : referrer + "&utm_campaign=" + campaign));
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Asks the system to uninstall the app's package; started from the given activity, or as a new
     * task when there is none.
     */
    public void requestUninstall(ApplicationItem item, Activity activity) {
        if (item == null || item.getComponentName() == null) return;
        Intent intent = new Intent(Intent.ACTION_DELETE,
                Uri.fromParts("package", item.getComponentName().getPackageName(), null));
        if (activity != null) {
            activity.startActivity(intent);
        } else {
            startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public void uninstall(ApplicationItem item, Activity activity) {
        requestUninstall(item, activity);
    }

    /** The store page of a package that could not be found on the device. */
    public void handleAppNotFound(String packageName) {
        openMarketPage(packageName);
    }

    public void openAppSettings(String packageName) {
        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void showAppDetails(String packageName) {
        openAppSettings(packageName);
    }

    public void manageApplicationInfo(String packageName) {
        openAppSettings(packageName);
    }

    /** Ends the home screen and starts it again in a fresh process (RestartActivity does the kill). */
    public void restartLauncher() {
        Intent intent = new Intent().setClassName(this, "jp.co.weltalin.android.kisekae.process.RestartActivity")
                .putExtra("RestartActivity.main_pid", Process.myPid())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void restartApp() {
        restartLauncher();
    }

    /** Recreates the home activity in this process. */
    public void reloadLauncher() {
        if (homeActivity != null) {
            homeActivity.recreate();
        }
    }
}
