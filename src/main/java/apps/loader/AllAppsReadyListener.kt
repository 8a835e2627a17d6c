/*
 * A one-shot AllAppsListener. On the first onChanged it refreshes the resolver's app list,
 * unregisters itself and runs the similar-app search, which completes the given Single emitter.
 */
package apps.loader

import com.quabevik.aqua.launcher.app.AllAppsManager.AllAppsListener
import com.quabevik.aqua.launcher.app.AllAppsManager.AllAppsListenerList
import com.quabevik.aqua.launcher.app.LauncherApplication
import io.reactivex.SingleEmitter

class AllAppsReadyListener(val loader: AppKindResolver, val listeners: AllAppsListenerList,
                           val emitter: SingleEmitter<Collection<AppEntry>>) : AllAppsListener {
    override fun onChanged() {
        loader.allApps = LauncherApplication.Companion.getInstance().allApps
        // Removing itself before the search makes this a one-shot listener, which fits because a
        // Single emitter accepts only one result.
        listeners.listeners.remove(this)
        loader.findSimilarApps(loader.allApps, emitter)
    }

    override fun onRangeChanged(positionStart: Int, itemCount: Int) {}
    override fun onInvalidated() {}
}
