package jp.co.weltalin.android.kisekae.gdpr

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle

import jp.co.weltalin.android.kisekae.livewallpaper.LiveWallpaperService

class WallpaperActivityCallbacks : Application.ActivityLifecycleCallbacks {
    /**
     * onResume時に稼働中のライブ壁紙サービスを起動するActivity
     */
    interface WallpaperActivity

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
        // isRunning is the in-process flag that the service sets in onCreate and clears in
        // onDestroy. This sends a start request only while the service already exists in this
        // process, never to bring up a stopped one.
        if (activity is WallpaperActivity && LiveWallpaperService.isRunning) {
            activity.startService(Intent(activity, LiveWallpaperService::class.java))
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
