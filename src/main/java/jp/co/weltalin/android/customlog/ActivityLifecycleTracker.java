package jp.co.weltalin.android.customlog;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;

/**
 * Registered by CustomLogActivityLifecycleContentProvider when the process starts. Records the
 * app's interruptions in SessionInterruption, under its class lock: the time the last started activity
 * stops (session end), and, when an activity starts again after that, the restart time, the
 * device model and the connection type, which the next dwell event carries once.
 */
public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    /** Activities started and not yet stopped. */
    public int startedCount = 0;

    @Override
    public void onActivityStarted(Activity activity) {
        synchronized (SessionInterruption.class) {
            if (startedCount++ == 0 && SessionInterruption.sessionEndTime != 0) {
                SessionInterruption.sessionStartTime = System.currentTimeMillis();
                SessionInterruption.deviceInfo = Build.MODEL;
                SessionInterruption.networkType = CustomLogULTUtil.getNetworkType();
                SessionInterruption.enabled = true;
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        synchronized (SessionInterruption.class) {
            if (--startedCount == 0) {
                SessionInterruption.sessionEndTime = System.currentTimeMillis();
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
