/*
 * Forwards the flag to the home activity's updateBadge with 3; nothing happens without one.
 */
package jp.co.weltalin.android.kisekae.badge

import com.quabevik.aqua.launcher.app.LauncherApplication

internal object MemoryBadgeViewUpdater : (Boolean) -> Unit {
    override fun invoke(show: Boolean) {
        LauncherApplication.getInstance().homeActivity?.updateBadge(show, 3)
    }
}
