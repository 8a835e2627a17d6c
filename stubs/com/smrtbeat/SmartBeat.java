// Stand-in for the SmartBeat crash-reporting SDK (not on any served registry), with the members the
// app calls. No report leaves the device: handled exceptions go to the log.
package com.smrtbeat;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class SmartBeat {
    private static final String TAG = "SmartBeat";

    public static void initAndStartSession(Application application, String apiKey) {
    }

    public static void logHandledException(Context context, Throwable throwable) {
        Log.w(TAG, "handled exception", throwable);
    }
}
