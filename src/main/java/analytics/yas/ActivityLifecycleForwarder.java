/*
 * Passes started, resumed, paused and stopped activities to whatever Tracker is in
 * ListenerHolder.listener at that moment, and ignores the created, destroyed and save-state
 * callbacks. The static field is read anew on each callback, so a listener set or cleared after
 * registration takes effect at once. With no listener, or a null activity, a callback does
 * nothing.
 */
package analytics.yas;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ActivityLifecycleForwarder implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity == null) {
            return;
        }
        // Any Throwable from the tracker is logged and swallowed so it never reaches the app's
        // lifecycle dispatch. The other three forwarding methods do the same.
        try {
            Tracker listener = ListenerHolder.listener;
            if(listener != null){
                listener.onPause(activity);
            }
        } catch (final Throwable e) {
            LogUtil.logException(e);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            Tracker listener = ListenerHolder.listener;
            if(listener != null){
                listener.onResume(activity);
            }
        } catch (final Throwable e) {
            LogUtil.logException(e);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            Tracker listener = ListenerHolder.listener;
            if(listener != null){
                listener.onStart(activity);
            }
        } catch (final Throwable e) {
            LogUtil.logException(e);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (activity == null) {
            return;
        }
        try {
            Tracker listener = ListenerHolder.listener;
            if(listener != null){
                listener.onStop(activity);
            }
        } catch (final Throwable e) {
            LogUtil.logException(e);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }
}
