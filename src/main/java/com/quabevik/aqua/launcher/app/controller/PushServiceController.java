package com.quabevik.aqua.launcher.app.controller;

import android.content.Context;

import com.quabevik.aqua.homepackbuzz.client.api.response.GcmExtraData;
import com.quabevik.aqua.launcher.app.service.dataupdater.DataUpdater;

/**
 * Registers with a push provider and keeps the theme service told of the registration id.
 */
public interface PushServiceController {
    DataUpdater<String> createApiKeyUpdater(Context context);

    GcmExtraData getExtraData();

    void registerService(Context context, String apiKey, boolean forceUpdate);

    void unregisterService(Context context);

    void updatePushServiceDataInBackground(String pushServiceId);

    void removePushServiceDataInBackground(String pushServiceId);
}
