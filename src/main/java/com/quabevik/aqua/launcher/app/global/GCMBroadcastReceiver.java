package com.quabevik.aqua.launcher.app.global;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives push messages (com.google.android.c2dm.intent.RECEIVE) and hands each one to
 * GCMIntentService, which handles it off the main thread.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        GCMIntentService.Companion.enqueueWork(context, intent);
    }
}
