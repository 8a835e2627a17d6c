/*
 * Records tracking events through an AndroidHomepackbuzzStatsServiceClient. The constructor builds
 * the client, configures it from string resources and registers a listener that adds an ad id and
 * a device id to device events before they are posted. Each public event method resolves a package
 * name and a fenrevio id, asks the client's event factory for a builder, and hands it to
 * fillUserIdAndSend, which adds the user id when it is nonzero and calls done. In this class the
 * client is configured and initialized only when the host resource is non-empty.
 */
package com.quabevik.aqua.launcher.app.service.stats;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.quabevik.aqua.homepackbuzz.client.DeviceId;
import com.quabevik.aqua.homepackbuzz.stats.domain.event.Event;
import com.quabevik.aqua.homepackbuzz.stats.domain.event.device.DeviceEvent;
import com.quabevik.aqua.homepackbuzz.apps.service.client.HomepackbuzzAppsServiceClient.ServerConfiguration;
import com.quabevik.aqua.homepackbuzz.stats.service.client.android.AndroidHomepackbuzzStatsServiceClient;
import com.quabevik.aqua.homepackbuzz.stats.service.client.android.AndroidHomepackbuzzStatsServiceClient.EventBuilder;
import com.quabevik.aqua.homepackbuzz.stats.service.client.android.AndroidHomepackbuzzStatsServiceClient.OnBeforePostEventListener;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.controller.AdvertisingIdClientController.AdClientInfo;
import com.quabevik.aqua.launcher.app.service.UserInfo;
import com.quabevik.aqua.launcher.libcore.R;
import com.quabevik.aqua.launcher.model.AbsItem;
import com.quabevik.aqua.launcher.model.FakeableItem;
import com.quabevik.aqua.launcher.util.FakeableItemUtils;

/**
 * 홈팩버즈에 사용되는 트래킹 이벤트를 수집하기 위한 클래스
 *
 */
public class HomepackbuzzStatsDelegator {

    public static final String TAG = "HomepackbuzzStatsDelegator";
    private static final boolean DEBUG = false;

    /**
     * Compile-time switch: every event method builds and sends its event only inside an ENABLED
     * check.
     */
    private static final boolean ENABLED = true;

    private AndroidHomepackbuzzStatsServiceClient serviceClient;

    private Context context;
    private UserInfo userInfoStore;

    /**
     * Runs before the client posts an event; only DeviceEvent instances get the extra device info
     * keys.
     */
    private OnBeforePostEventListener onBeforePostEventListener = new OnBeforePostEventListener() {
        @Override
        public void onBeforePostEvent(Event event) {
            if (event instanceof DeviceEvent) {
                DeviceEvent de = (DeviceEvent)event;
                AdClientInfo adInfo = LauncherApplication.getInstance().getAdvertisingIdClientController().getInfo();
                DeviceId deviceId = LauncherApplication.getInstance().getHomepackbuzzClient().getDeviceIdStore().get();
                // The ad id is added only when it exists and the user has not turned on
                // limit-ad-tracking.
                if (adInfo != null && adInfo.getId() != null && !adInfo.isLimitAdTrackingEnabled()) {
                    de.getDeviceInfo().put("google_ad-id", adInfo.getId());
                }
                // The device id is added only when the store holds a non-null value that does not
                // report isNull.
                if (deviceId != null && !deviceId.isNull()) {
                    de.getDeviceInfo().put("homepackbuzz_device-id", deviceId.getValue());
                }
            }
        }
    };

    public HomepackbuzzStatsDelegator(Context context, UserInfo userInfoStore) {
        this.serviceClient = new AndroidHomepackbuzzStatsServiceClient(context);
        // Must be assigned before setupServiceConfiguration runs, because that method reads the
        // context field rather than its own parameter.
        this.context = context;
        this.userInfoStore = userInfoStore;
        setupServiceConfiguration(serviceClient);
        serviceClient.setOnBeforePostEventListener(onBeforePostEventListener);
    }

    private void setupServiceConfiguration(AndroidHomepackbuzzStatsServiceClient serviceClient) {
        String host = context.getString(R.string.homepackbuzz_stats_service_host);
        String portString = context.getString(R.string.homepackbuzz_stats_service_port);
        // A value of -1 marks a port as absent, both when the host is missing and when a port
        // string is empty.
        int port = -1, sslPort = -1;
        String sslPortString = context.getString(R.string.homepackbuzz_stats_service_ssl_port);
        String contextPath = context.getString(R.string.homepackbuzz_stats_service_contextPath);
        String clientId = context.getString(R.string.homepackbuzz_stats_service_clientId);
        String clientSecret = context.getString(R.string.homepackbuzz_stats_service_clientSecret);
        String flushInterval = context.getString(R.string.homepackbuzz_stats_service_flush_interval);
        String flushCheckDelay = context.getString(R.string.homepackbuzz_stats_service_flush_check_delay);

        // With an empty host, no server configuration, credentials, flush settings or data
        // directory are set, and initialize is not called.
        if (!TextUtils.isEmpty(host)) {
            // Integer.valueOf throws NumberFormatException on a non-numeric string, which is not
            // caught here and leaves the constructor; for example "8080" gives 8080 and "" gives
            // -1.
            port = TextUtils.isEmpty(portString) ? -1 : Integer.valueOf(portString);
            sslPort = TextUtils.isEmpty(sslPortString) ? -1 : Integer.valueOf(sslPortString);
            // An empty context path becomes null before it is passed to ServerConfiguration.
            contextPath = TextUtils.isEmpty(contextPath) ? null : contextPath;
            ServerConfiguration serverConfig = new ServerConfiguration(host, port, sslPort, contextPath);

            serviceClient.setServerConfiguration(serverConfig);
            serviceClient.setClientCredentials(clientId, clientSecret);
            // The flush settings are parsed as long and set only when present; an empty string
            // leaves the setter uncalled.
            if (!TextUtils.isEmpty(flushInterval))
                serviceClient.setFlushInterval(Long.valueOf(flushInterval));
            if (!TextUtils.isEmpty(flushCheckDelay))
                serviceClient.setFlushCheckDelay(Long.valueOf(flushCheckDelay));
            // Event data is stored under the external cache directory, which Android may return as
            // null when external storage is unavailable.
            serviceClient.setEventDataDirectory(context.getExternalCacheDir());
            serviceClient.initialize();
        }
    }

    /**
     * The fenrevio id arrives as a string. A null package name records a download event. Otherwise
     * it records an APK apply event carrying the installed versionName. Any exception, such as a
     * non-numeric id or a package that is not installed, is printed and no event is sent.
     */
    public void newFenrevioApply(String fenrevioIdString, String fenrevioAPKPackageName) {
        try {
            long fenrevioId = Long.valueOf(fenrevioIdString);
            EventBuilder eventBuilder;

            if (fenrevioAPKPackageName == null) {
                if (ENABLED) {
                    eventBuilder = serviceClient.getEventFactory().newFenrevioDownload(fenrevioId);
                }
            } else {
                PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(fenrevioAPKPackageName, 0);
                if (ENABLED) {
                    eventBuilder = serviceClient.getEventFactory().newFenrevioApkApply(fenrevioAPKPackageName, pkgInfo.versionName, fenrevioId);
                }
            }
            // A single send covers both branches, so a download and an APK apply are never sent
            // together.
            if (ENABLED)
                fillUserIdAndSend(eventBuilder);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An item whose package name cannot be resolved sends nothing; the fenrevio id comes from the
     * item's parent.
     */
    public void newFenrevioAppAlreadyInstalled(FakeableItem fakeableItem) {
        String appPkgName = getAppPackageNameFromFakeableItem(fakeableItem);
        if (appPkgName != null) {
            long fenrevioId = getFenrevioIdFromItem(fakeableItem);

            EventBuilder eventBuilder;
            if (ENABLED){
                eventBuilder = serviceClient.getEventFactory().newFenrevioAppAlreadyInstalled(fenrevioId, appPkgName);
                fillUserIdAndSend(eventBuilder);
            }
        }
    }

    /**
     * Same flow as newFenrevioAppAlreadyInstalled, but records that the app was faked.
     */
    public void newFenrevioAppFaked(FakeableItem fakeableItem) {
        String appPkgName = getAppPackageNameFromFakeableItem(fakeableItem);
        if (appPkgName != null) {
            long fenrevioId = getFenrevioIdFromItem(fakeableItem);

            EventBuilder eventBuilder;
            if (ENABLED){
                eventBuilder = serviceClient.getEventFactory().newFenrevioAppFaked(fenrevioId, appPkgName);
                fillUserIdAndSend(eventBuilder);
            }
        }
    }

    /**
     * Same flow, recording a click on a faked app.
     */
    public void newFenrevioAppFakeClick(FakeableItem fakeableItem) {
        String appPkgName = getAppPackageNameFromFakeableItem(fakeableItem);
        if (appPkgName != null) {
            long fenrevioId = getFenrevioIdFromItem(fakeableItem);

            EventBuilder eventBuilder;
            if (ENABLED){
                eventBuilder = serviceClient.getEventFactory().newFenrevioAppFakeClick(fenrevioId, appPkgName);
                fillUserIdAndSend(eventBuilder);
            }
        }
    }

    /**
     * Same flow, recording that a faked app was installed.
     */
    public void newFenrevioAppFakeInstalled(FakeableItem fakeableItem) {
        String appPkgName = getAppPackageNameFromFakeableItem(fakeableItem);
        if (appPkgName != null) {
            long fenrevioId = getFenrevioIdFromItem(fakeableItem);

            EventBuilder eventBuilder;
            if (ENABLED){
                eventBuilder = serviceClient.getEventFactory().newFenrevioAppFakeInstalled(fenrevioId, appPkgName);
                fillUserIdAndSend(eventBuilder);
            }
        }
    }

    /**
     * Same flow, recording a launch of an app that belongs to a fenrevio.
     */
    public void newFenrevioAppLaunch(FakeableItem fakeableItem) {
        String appPkgName = getAppPackageNameFromFakeableItem(fakeableItem);
        if (appPkgName != null) {
            long fenrevioId = getFenrevioIdFromItem(fakeableItem);

            EventBuilder eventBuilder;
            if (ENABLED){
                eventBuilder = serviceClient.getEventFactory().newFenrevioAppLaunch(fenrevioId, appPkgName);
                fillUserIdAndSend(eventBuilder);
            }
        }
    }

    /**
     * 홈팩에 속하지 않은 앱 실행 이벤트 (fenrevioId = 0)
     * @param packageName
     */
    public void newFloatingAppLaunch(String packageName) {
        // Only null is rejected here, so an empty package name is still sent, unlike newAppLaunch.
        if (packageName != null) {
            long fenrevioId = 0;

            EventBuilder eventBuilder;
            if (ENABLED){
                eventBuilder = serviceClient.getEventFactory().newFenrevioAppLaunch(fenrevioId, packageName);
                fillUserIdAndSend(eventBuilder);
            }
        }
    }

    /**
     * 홈팩에 속하지 않은 앱의 Fake 설치 이벤트 (fenrevioId = 0)
     * @param packageName
     */
    public void newFloatingAppFakeInstalled(String packageName) {
        if (packageName != null) {
            long fenrevioId = 0;

            EventBuilder eventBuilder;
            if (ENABLED){
                eventBuilder = serviceClient.getEventFactory().newFenrevioAppFakeInstalled(fenrevioId, packageName);
                fillUserIdAndSend(eventBuilder);
            }
        }
    }

    /**
     * Sends the same launch event with fenrevio id 0 as newFloatingAppLaunch, but
     * TextUtils.isEmpty rejects both null and "".
     */
    public void newAppLaunch(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            long fenrevioId = 0;

            EventBuilder eventBuilder;
            if (ENABLED){
                eventBuilder = serviceClient.getEventFactory().newFenrevioAppLaunch(fenrevioId, packageName);
                fillUserIdAndSend(eventBuilder);
            }
        }
    }

    /**
     * A user id of 0 is treated as no user, so the event is sent without one; done finishes the
     * builder and hands the event to the client.
     */
    private void fillUserIdAndSend(EventBuilder eventBuilder) {
        long userId = this.userInfoStore.getUserId();
        if (userId != 0)
            eventBuilder.withUserId(userId);
        eventBuilder.done();
    }

    /**
     * Uses the parent fenrevio id, not an id of the item itself.
     */
    private long getFenrevioIdFromItem(FakeableItem item) {
        return item.getParentFenrevioId();
    }

    /**
     * A fake item takes its package from the fake data's component name, giving null when that
     * component is null; a real item asks FakeableItemUtils. The item must also be an AbsItem, or
     * the casts throw ClassCastException.
     */
    private String getAppPackageNameFromFakeableItem(FakeableItem fakeableItem) {
        String appPkgName  = null;
        if (FakeableItemUtils.isFake((AbsItem)fakeableItem)) {
            ComponentName cmpName = fakeableItem.getFakeData().getAppComponentName();
            if (cmpName != null)
                appPkgName = cmpName.getPackageName();
        } else {
            appPkgName = FakeableItemUtils.getAppPackageName((AbsItem)fakeableItem);
        }
        return appPkgName;
    }
}
