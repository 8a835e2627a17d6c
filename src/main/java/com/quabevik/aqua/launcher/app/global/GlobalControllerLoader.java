package com.quabevik.aqua.launcher.app.global;

import android.content.Context;

import com.quabevik.aqua.launcher.app.controller.AdvertisingIdClientController;
import com.quabevik.aqua.launcher.app.controller.PushServiceController;
import com.quabevik.aqua.launcher.app.controller.impl.DefaultControllerLoader;
import com.quabevik.aqua.launcher.pushservice.PushService;

/**
 * The controllers of the global build: on top of the defaults, push through Google Cloud Messaging
 * and the advertising id from Play services.
 */
public class GlobalControllerLoader extends DefaultControllerLoader {

    @Override
    public PushServiceController createPushServiceController(PushService pushService) {
        return new GCMPushServiceController(pushService);
    }

    @Override
    public AdvertisingIdClientController createAdvertisingIdClientController(Context context) {
        return new GoogleAdvertisingIdClientController(context);
    }
}
