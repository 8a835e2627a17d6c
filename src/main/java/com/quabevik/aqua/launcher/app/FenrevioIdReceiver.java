/*
 * On each non-null broadcast, fetches the latest Fenrevio ID and passes the intent and context to
 * a mode-0 TrackingFunction, which receives the ID.
 */
package com.quabevik.aqua.launcher.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.co.weltalin.android.saloon.util.LatestFenrevioIdGetter;

public class FenrevioIdReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        LatestFenrevioIdGetter.INSTANCE.fetchLatestFenrevioId(new TrackingFunction(intent, context, 0));
    }
}
