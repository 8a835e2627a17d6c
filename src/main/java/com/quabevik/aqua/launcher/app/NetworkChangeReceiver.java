/*
 * Calls the application's network retry handler on every broadcast received while a network is
 * available; the call is skipped when the application instance is null or no network is up.
 */
package com.quabevik.aqua.launcher.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quabevik.common.util.AppUtils;

public class NetworkChangeReceiver extends BroadcastReceiver {
    public NetworkChangeReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LauncherApplication application = LauncherApplication.getInstance();

        if (application != null && AppUtils.isNetworkAvailable(context))
            application.networkRetryHandler.retry();
    }
}
