/*
 * Registers the device with a push service and reports the resulting id to the backend. It also
 * handles incoming push messages by opening an intent URI or fetching and showing a notification.
 * Registration runs as a chain: register requests the API key, onApiKeyReceived passes it to the
 * controller, and onServiceRegistered stores the id and runs registrationRunnable on the network
 * executor. The id and the two access times live in multi-process SharedPreferences, and two
 * timestamps throttle the chain to once per 24 hours and once per 72 hours unless forced.
 * Listeners sit in a static set shared by every instance.
 */
package com.quabevik.aqua.launcher.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.quabevik.aqua.homepackbuzz.client.api.response.GcmExtraData;
import com.quabevik.aqua.homepackbuzz.client.api.response.NotificationData;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.controller.PushServiceController;
import com.quabevik.aqua.launcher.app.service.dataupdater.DataUpdater;
import com.quabevik.aqua.launcher.notification.NotificationUtils;
import com.quabevik.common.util.ThreadPoolManager;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class PushServiceImpl implements PushService {
    private static final boolean DEBUG = true;

    private static final String TAG = "PushService";

    private static final String SHARED_PREFS_NAME = "push_service_prefs";
    private static final String KEY_PUSH_SERVICE_ID = "push_service_id";
    private static final String KEY_PUSH_SERVICE_HOMEPACKBUZZ_ACCESS_TIME = "push_service_homepackbuzz_access_time";
    private static final String KEY_PUSH_SERVICE_LAUNCHER_ACCESS_TIME = "push_service_launcher_access_time";
    /**
     * Static, so listeners added through any instance are shared by all of them; a HashSet keeps
     * each listener once, and the set is not synchronized.
     */
    private static final Set<OnMessageReceivedListener> onMessageReceivedListeners = new HashSet<OnMessageReceivedListener>();

    /**
     * 24 h = 86,400,000 ms between non-forced register attempts.
     */
    private static final long REGISTER_RETRY_INTERVAL_TIME_IN_MS = 24 * 60 * 60 * 1000L;

    /**
     * 72 h = 259,200,000 ms between non-forced id uploads in onServiceRegistered.
     */
    private static final long UPDATGE_PUSH_SERVICE_ID_RETRY_INTERVAL_TIME_IN_MS = 72 * 60 * 60 * 1000L;

    private PushServiceController pushServiceController;

    private SharedPreferences pushServicePrefs;

    private DataUpdater<String> apiKeyUpdater;
    private String lastApiKey;

    /**
     * Starting at 0 means the first register call always passes the throttle, since 0 + 24 h is
     * long past.
     */
    private long lastRegisterTryingTime = 0;
    /**
     * Runs on the network executor after onServiceRegistered has stored the id, which it reads
     * back from prefs. Device fields are filled only when an id is stored and the extra data has
     * no launcher version yet. The controller is then asked to upload the id. Missing extra data
     * or a missing id resets the 72-hour timestamp so the next onServiceRegistered is not
     * throttled.
     */
    private Runnable registrationRunnable = new Runnable() {
        @Override
        public void run() {
            GcmExtraData extraData = pushServiceController.getExtraData();
            if (extraData != null) {
                String storedPushServiceId = getStoredPushServiceId();
                // An empty launcher version marks extra data that has not been filled yet, so
                // device info is written once per fresh extra data.
                boolean hasPreviousApiKey = !TextUtils.isEmpty(extraData.getLauncherVersion());
                boolean hasPushServiceId = !TextUtils.isEmpty(storedPushServiceId);
                if (hasPushServiceId && !hasPreviousApiKey) {
                    LauncherApplication launcherApplication = LauncherApplication.getInstance();

                    WindowManager w = (WindowManager)launcherApplication.getSystemService(Context.WINDOW_SERVICE);
                    Display d = w.getDefaultDisplay();

                    Point size = new Point();
                    // size.x and size.y receive the default display's width and height in pixels
                    // as reported by getSize.
                    d.getSize(size);

                    extraData.setGcmId(storedPushServiceId);
                    extraData.setLauncherVersion(launcherApplication.getVersionName());
                    extraData.setAndroidVersion(Build.VERSION.RELEASE);
                    extraData.setPhoneModel(Build.MODEL);
                    extraData.setPhoneWidth(size.x);
                    extraData.setPhoneHeight(size.y);

                    // Only dates the extra data lacks are backfilled from prefs; a stored 0 means
                    // the time was never recorded, so it is skipped.
                    Date prevLauncherDate = extraData.getDateLauncherAccessed();
                    if (prevLauncherDate == null && getLauncherAccessTime() != 0)
                        extraData.setDateLauncherAccessed(new Date(getLauncherAccessTime()));

                    Date prevServiceDate = extraData.getDateServiceAccessed();
                    if (prevServiceDate == null && getServiceAccessTime() != 0)
                        extraData.setDateServiceAccessed(new Date(getServiceAccessTime()));
                }

                if (hasPushServiceId) {
                    try {
                        pushServiceController.updatePushServiceDataInBackground(storedPushServiceId);
                    } catch (Exception e) {
                        Log.e(TAG, "", e);
                    }
                } else {
                    lastUpdatePushServiceIdTryingTime = 0; // 다음번에 재등록
                }
            } else {
                lastUpdatePushServiceIdTryingTime = 0; // 다음번에 재등록
            }
        }
    };

    /**
     * Asks the backend to drop the stored id, if there is one, then clears the stored id. If the
     * remove call throws, the clearing is skipped and the id stays stored.
     */
    private Runnable unregistrationRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                String storedPushServiceId = getStoredPushServiceId();
                if (!TextUtils.isEmpty(storedPushServiceId)) {
                    pushServiceController.removePushServiceDataInBackground(storedPushServiceId);
                }
                updateStoredPushServiceId(null);
            } catch (Exception e) {
                Log.e(TAG, "", e);
            }
        }
    };

    /**
     * Also written from registrationRunnable on the executor thread, where it is set back to 0 so
     * the next registration passes the 72-hour check.
     */
    private long lastUpdatePushServiceIdTryingTime = 0;

    /**
     * The controller receives this instance so it can call back into it; prefs are opened with
     * MODE_MULTI_PROCESS under one name that every process of the app shares.
     */
    public PushServiceImpl() {
        LauncherApplication launcherApplication = LauncherApplication.getInstance();
        this.pushServiceController = launcherApplication.getControllerLoader().createPushServiceController(this);
        this.pushServicePrefs = launcherApplication.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_MULTI_PROCESS);
    }

    /**
     * An intent URI takes precedence. A notification id is used only when the intent is null, and
     * only that branch notifies listeners, passing the null intent. Exceptions are logged.
     */
    @Override
    public void onMessage(String intent, String notificationId) {
        try {
            if (intent != null) {
                startActivityByIntentUri(intent);
            }
            else if (notificationId != null) {
                showNotification(notificationId);
                notifyMessageReceived(intent, notificationId);
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    @Override
    public void addMessageReceivedListener(OnMessageReceivedListener listener) {
        onMessageReceivedListeners.add(listener);
    }

    @Override
    public void removeMessageReceivedListener(OnMessageReceivedListener listener) {
        onMessageReceivedListeners.remove(listener);
    }

    /**
     * The fetch runs on the network executor, so the caller returns at once; a failed fetch is
     * logged and no notification appears.
     */
    private void showNotification(final String notificationId) {
        ThreadPoolManager.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    NotificationData notificationData = LauncherApplication.getInstance().getHomepackbuzzClient().getApi().getNotificationData(notificationId);
                    NotificationUtils.showNotification(notificationData);
                } catch (Exception e) {
                    Log.e(TAG, "", e);
                }
            }
        });
    }

    /**
     * Listeners run on the thread that called onMessage, in HashSet order.
     */
    private void notifyMessageReceived(String intent, String notificationId) {
        for (OnMessageReceivedListener listener : onMessageReceivedListeners)
            listener.onMessageReceived(intent, notificationId);
    }

    /**
     * Adds CATEGORY_BROWSABLE and clears the component and selector, so the URI resolves only
     * through intent filters and cannot name a specific component. setFlags replaces any flags
     * parsed from the URI with NEW_TASK, which the application context needs to start an activity.
     * A parse failure or an unresolvable activity is printed and dropped.
     */
    private void startActivityByIntentUri(String intentUri) {
        try {
            Intent intent = Intent.parseUri(intentUri, 0);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Log.i(TAG, "startActivityByIntentUri intent = " + intent.toUri(0));
            LauncherApplication.getInstance().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void register(Context context) {
        register(context, false);
    }

    @Override
    public void register(final Context context, final boolean isForce) {
        Log.d(TAG, "start register.....isForce="+isForce);

        try {
            // Created lazily. If the controller returns null, this call gives up, and every later
            // call tries to create the updater again.
            if (apiKeyUpdater == null)
                apiKeyUpdater = pushServiceController.createApiKeyUpdater(context);
            if (apiKeyUpdater == null) {
                Log.d(TAG, "dosen't have api key updater...");
                return;
            }

            // Seeded once with the updater's current key, so onApiKeyReceived can tell whether the
            // key has changed.
            if (lastApiKey == null)
                lastApiKey = apiKeyUpdater.getData();

            long time = System.currentTimeMillis();
            // Example: last attempt at T. A call at T + 23 h, or exactly at T + 24 h, is ignored
            // because of >=, while a call at T + 24 h + 1 ms proceeds. isForce skips the check.
            if (lastRegisterTryingTime + REGISTER_RETRY_INTERVAL_TIME_IN_MS >= time && !isForce) {
                if (DEBUG) Log.d(TAG, "ignore register too often called");
                return;
            }

            // The time is recorded before the request, so a request that fails still blocks
            // non-forced retries for 24 hours.
            lastRegisterTryingTime = time;

            // The key arrives asynchronously, and isForce travels with it into onApiKeyReceived.
            apiKeyUpdater.requestData(new DataUpdater.RequestDataListener<String>() {
                @Override
                public void onDataReceived(String data) {
                    onApiKeyReceived(context, data, isForce);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "", e);
        }
    }

    @Override
    public void updateHomepackbuzzAccessTime() {
        // The in-memory extra data, when present, and the prefs copy are updated together. registrationRunnable
        // falls back to the prefs copy when the extra data has no date.
        Date accessTime = Calendar.getInstance().getTime();
        GcmExtraData extraData = pushServiceController.getExtraData();
        if (extraData != null)
            extraData.setDateServiceAccessed(accessTime);

        SharedPreferences.Editor editor = pushServicePrefs.edit();
        editor.putLong(KEY_PUSH_SERVICE_HOMEPACKBUZZ_ACCESS_TIME, accessTime.getTime());
        editor.apply();
    }

    /**
     * Returns 0 when no time was ever recorded; registrationRunnable treats 0 as absent.
     */
    private long getServiceAccessTime() {
        return pushServicePrefs.getLong(KEY_PUSH_SERVICE_HOMEPACKBUZZ_ACCESS_TIME, 0L);
    }

    /**
     * Mirrors updateHomepackbuzzAccessTime for the launcher date, keeping memory and prefs in
     * step.
     */
    @Override
    public void updateLauncherAccessTime() {
        Date accessTime = Calendar.getInstance().getTime();
        GcmExtraData extraData = pushServiceController.getExtraData();
        if (extraData != null)
            extraData.setDateLauncherAccessed(accessTime);

        SharedPreferences.Editor editor = pushServicePrefs.edit();
        editor.putLong(KEY_PUSH_SERVICE_LAUNCHER_ACCESS_TIME, accessTime.getTime());
        editor.apply();
    }

    private long getLauncherAccessTime() {
        return pushServicePrefs.getLong(KEY_PUSH_SERVICE_LAUNCHER_ACCESS_TIME, 0L);
    }

    /**
     * A null key leads to one of two outcomes: online, the attempt ends until the next register;
     * offline, a receiver waits for connectivity. An unchanged key reuses the stored id, or
     * registers again if none is stored. A changed key unregisters first and then registers with
     * the new key.
     */
    public void onApiKeyReceived(Context context, final String apiKey, final boolean isForce) {
        if (apiKey == null) {
            if (LauncherApplication.isNetworkAvailable(context)) {
                Log.e(TAG, "Failed Get Baidu Push Api Key, We can't handle exception..... wait until next register..");
                return;
            } else {
                IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
                // The receiver unregisters itself on the first broadcast that reports
                // connectivity, so it fires once. Its register call is non-forced and still
                // subject to the 24-hour throttle. Each offline null key adds another receiver.
                context.registerReceiver(new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                        if (!noConnectivity) {
                            context.unregisterReceiver(this);
                            PushServiceImpl.this.register(context);
                        }
                    }
                }, intentFilter);
                return;
            }
        }

        // The key is unchanged, so a stored id means registration already happened; it is still
        // reported to onServiceRegistered so the 72-hour upload logic runs.
        if (apiKey.equals(lastApiKey)) {
            String pushServiceId = getStoredPushServiceId();
            if (!TextUtils.isEmpty(pushServiceId)) {
                Log.i(TAG, "Already registered : " + pushServiceId);
                onServiceRegistered(pushServiceId, isForce);
                return; // 이미 등록되어있는 상태일 경우 등록하지 않음
            } else {
                try {
                    Log.d(TAG, "registerService=" + apiKey);
                    pushServiceController.registerService(context, apiKey, isForce);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // The key changed, so the old registration is dropped before registering with the new
            // key.
            pushServiceController.unregisterService(context);
            try {
                Log.d(TAG, "registerService=" + apiKey);
                pushServiceController.registerService(context, apiKey, isForce);
                // Updated only after registerService returns without throwing, so a failed attempt
                // compares against the old key again next time.
                lastApiKey = apiKey;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A new non-empty id that differs from the stored one forces the upload. Example: stored "A",
     * received "B": forced, "B" is stored and uploaded. Received "A" again within 72 h: ignored. A
     * null or empty id never forces by itself.
     */
    @Override
    public synchronized void onServiceRegistered(String pushServiceId, boolean isForce) {
        Log.d(TAG, "onServiceRegistered()=" + pushServiceId);
        String storedPushServiceId = getStoredPushServiceId();
        isForce = isForce || (!TextUtils.isEmpty(pushServiceId) && !pushServiceId.equals(storedPushServiceId));

        long time = System.currentTimeMillis();
        if (lastUpdatePushServiceIdTryingTime + UPDATGE_PUSH_SERVICE_ID_RETRY_INTERVAL_TIME_IN_MS >= time && !isForce) {
            if (DEBUG) Log.d(TAG, "ignore register push service id too often called");
            return;
        }

        lastUpdatePushServiceIdTryingTime = time;

        // Must precede the executor call, because registrationRunnable reads the id back from
        // prefs.
        updateStoredPushServiceId(pushServiceId);
        ThreadPoolManager.getNetworkExecutor().execute(registrationRunnable);
    }

    @Override
    public synchronized void onServiceUnregistered() {
        Log.d(TAG, "onServiceUnregistered()");
        // The network call runs off this thread; synchronized only orders the hand-off.
        ThreadPoolManager.getNetworkExecutor().execute(unregistrationRunnable);
    }

    /**
     * apply updates the in-memory prefs at once and writes to disk later, so
     * getStoredPushServiceId sees the new value immediately. A null value removes the key.
     */
    private synchronized void updateStoredPushServiceId(String pushServiceId) {
        SharedPreferences.Editor editor = pushServicePrefs.edit();
        editor.putString(KEY_PUSH_SERVICE_ID, pushServiceId);
        editor.apply();
    }

    private synchronized String getStoredPushServiceId() {
        return pushServicePrefs.getString(KEY_PUSH_SERVICE_ID, null);
    }
}
