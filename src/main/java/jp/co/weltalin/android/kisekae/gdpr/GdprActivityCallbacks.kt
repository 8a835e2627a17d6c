/*
 * Passes activities that implement one of the two marker interfaces to
 * GdprSdkWrapper.executeAsync, at creation or at resume depending on which interface they
 * implement, once this object is registered on the Application; every other callback does nothing.
 */
package jp.co.weltalin.android.kisekae.gdpr

import android.app.Activity
import android.app.Application
import android.os.Bundle

class GdprActivityCallbacks : Application.ActivityLifecycleCallbacks {
    /**
     * onCreate時に地域判定を実行するActivity
     */
    interface CreatedSdkActivity

    /**
     * onResume時に地域判定を実行するActivity
     */
    interface ResumedSdkActivity

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        if (activity is CreatedSdkActivity) {
            GdprSdkWrapper.executeAsync(activity)
        }
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
        // This runs on every resume, so a ResumedSdkActivity is checked again each time it comes
        // back, and an activity implementing both interfaces is checked twice when it is first
        // shown.
        if (activity is ResumedSdkActivity) {
            GdprSdkWrapper.executeAsync(activity)
        }
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }
}
