package jp.co.weltalin.android.customlog;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

/**
 * Registered by CustomLogActivityLifecycleContentProvider when the process starts. Records the
 * app's interruptions in CustomLogUtils2, under its class lock: the time the last started activity
 * stops (session end), and, when an activity starts again after that, the restart time, the
 * device model and the connection type, which the next dwell event carries once.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    /** Activities started and not yet stopped. */
    public int startedCount = 0;

    @Override
    public void onActivityStarted(Activity activity) {
        synchronized (CustomLogUtils2.class) {
            if (startedCount++ == 0 && CustomLogUtils2.sessionEndTime != 0) {
                CustomLogUtils2.sessionStartTime = System.currentTimeMillis();
                CustomLogUtils2.deviceInfo = Build.MODEL;
                CustomLogUtils2.networkType = CustomLogULTUtil.getNetworkType();
                CustomLogUtils2.enabled = true;
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        synchronized (CustomLogUtils2.class) {
            if (--startedCount == 0) {
                CustomLogUtils2.sessionEndTime = System.currentTimeMillis();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
