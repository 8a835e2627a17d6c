// Stand-in for Google Analytics' install-referrer receiver (play-services-analytics-impl is not
// served). The app forwards the install referrer broadcast to it; with no analytics backend it
// only logs the referrer.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("CampaignTrackingReceiver", "referrer: " + intent.getStringExtra("referrer"));
    }
}
