package app.launcher.home.core.entry

import android.app.Activity
import com.quabevik.aqua.launcher.app.EntryPointActivity
import com.quabevik.common.analytics.UserEventTrackingHelper

/**
 * Records each start through the launcher icon (EntryPointActivity), and whether another app sent it.
 */
object LaunchTracker {
    @JvmStatic
    fun track(activity: Activity) {
        val source = if (EntryPointActivity.isStartedFromOtherApp(activity.intent)) "other_app" else "launcher"
        UserEventTrackingHelper.pushGeneralEvent(activity, "entry_point", "launch", source)
    }
}
