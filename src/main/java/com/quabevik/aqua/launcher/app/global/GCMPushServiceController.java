/*
 * Connects the launcher's push-service contract to Google Cloud Messaging. Registration and
 * unregistration run as tasks on the shared network executor. When a task succeeds, it reports to
 * the PushService given to the constructor, passing the new registration ID or the unregistration.
 * Extra data is created lazily and kept in a field, so callers can fill it before it is sent to
 * the backend API.
 */
package com.quabevik.aqua.launcher.app.global;

import android.content.Context;

import com.quabevik.aqua.homepackbuzz.client.api.response.GcmExtraData;
import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.controller.PushServiceController;
import com.quabevik.aqua.launcher.app.service.dataupdater.DataUpdater;
import com.quabevik.aqua.launcher.pushservice.PushService;
import com.quabevik.common.util.ThreadPoolManager;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GCMPushServiceController implements PushServiceController {
    /**
     * Receives the results of register and unregister, called from the network executor thread
     * rather than the caller's thread.
     */
    private PushService pushService;

    private GcmExtraData extraData;

    public GCMPushServiceController(PushService pushService) {
        this.pushService = pushService;
    }

    @Override
    public DataUpdater<String> createApiKeyUpdater(Context context) {
        return new GCMSenderIDUpdater(context);
    }

    @Override
    public GcmExtraData getExtraData() {
        // Created on first request and reused afterwards, so every caller fills the same instance
        // that updatePushServiceDataInBackground sends.
        if(extraData == null) {
            extraData = new GcmExtraData();
        }
        return extraData;
    }

    @Override
    public void registerService(final Context context, final String apiKey, final boolean forceUpdate) {
        ThreadPoolManager.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
                try {
                    // register blocks on the network, which is why it runs inside the executor
                    // task. Any failure is printed, and the PushService is then not notified.
                    String registrationId = gcm.register(apiKey);
                    pushService.onServiceRegistered(registrationId, forceUpdate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void unregisterService(final Context context) {
        ThreadPoolManager.getNetworkExecutor().execute(new Runnable() {
            @Override
            public void run() {
                GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
                try {
                    gcm.unregister();
                    pushService.onServiceUnregistered();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void updatePushServiceDataInBackground(String pushServiceId) {
        // Sends the shared extraData field as filled through getExtraData.
        LauncherApplication.getInstance().getHomepackbuzzClient().getApi().updateGcmExtraData(extraData);
    }

    @Override
    public void removePushServiceDataInBackground(String pushServiceId) {
        LauncherApplication.getInstance().getHomepackbuzzClient().getApi().removeGcmRegistrationId(pushServiceId);
    }
}
