/*
 * On each broadcast it receives, marks the application's user info invalid when the network is
 * available; it does nothing without a LauncherApplication instance or a network.
 */
package com.quabevik.aqua.launcher.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkStatusChangeReceiver extends BroadcastReceiver{

    @Override
    public void onReceive(Context context, Intent intent) {
        LauncherApplication app = LauncherApplication.getInstance();
        if (app == null) return;
        
        if (LauncherApplication.isNetworkAvailable(context)) {
            app.getUserInfo().invalidate();
        }
    }

}
