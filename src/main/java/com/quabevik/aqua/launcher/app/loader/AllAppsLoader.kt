/*
 * Runs one background load and posts each listener call to the main thread. The order is
 * onLoadStarted, then onAppsPrepared with the three new model objects, then progress calls as
 * items load, then onFavoriteAppsLoaded and onAllAppsLoaded. The listener gets the very instances
 * that ModelLoader is handed afterwards, so it can keep them from the prepared call onward.
 */
package com.quabevik.aqua.launcher.app.loader

import android.content.Intent
import app.support.CommonUtils2
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.model.AbsItem
import com.quabevik.aqua.launcher.model.AllApps
import com.quabevik.aqua.launcher.model.ApplicationDataCache
import com.quabevik.aqua.launcher.model.FavoriteApps
import com.quabevik.aqua.launcher.model.HiddenAllApps
import com.quabevik.aqua.launcher.model.LoaderContext
import com.quabevik.aqua.launcher.model.LoaderListener
import com.quabevik.aqua.launcher.model.ModelLoader
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Loads the all-apps, hidden-apps and favorite-apps models from the item database and the
 * installed launcher activities in the background. Every listener call runs on the main thread.
 */
class AllAppsLoader(val modelLoader: ModelLoader, val listener: LoadListener) {

    /**
     * Progress calls are launched separately on the main thread and the load does not wait for
     * them. Only the other four calls come in a fixed order.
     */
    interface LoadListener {
        fun onLoadStarted()
        fun onAppsPrepared(allApps: AllApps?, hidden: HiddenAllApps?, favoriteApps: FavoriteApps?)
        fun onProgressChanged(current: Int, total: Int)
        fun onFavoriteAppsLoaded(favoriteApps: FavoriteApps?)
        fun onAllAppsLoaded(allApps: AllApps?)
    }

    fun loadAllApps() {
        // Each call makes its own scope, so two calls run two independent loads with separate
        // model objects.
        val scope = CommonUtils2.createScope(Dispatchers.Default)
        scope.launch {
            withContext(Dispatchers.Main) { listener.onLoadStarted() }
            val context = LauncherApplication.getInstance2()
            val allApps = AllApps()
            val hiddenAllApps = HiddenAllApps()
            val favoriteApps = FavoriteApps()
            // The models are handed over before either ModelLoader call below runs.
            withContext(Dispatchers.Main) { listener.onAppsPrepared(allApps, hiddenAllApps, favoriteApps) }

            val launcherIntent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            // One launcher-activity query and one ApplicationDataCache serve both the all-apps
            // load and the favorites load.
            val applications = context.packageManager.queryIntentActivities(launcherIntent, 0)
            val cache = ApplicationDataCache(context)
            modelLoader.loadAllAppItems(applications, allApps, hiddenAllApps, context, cache,
                LoaderListener<AbsItem> { loaderContext, _ -> onItemLoaded(scope, loaderContext) })
            // This runs only after loadAllAppItems returns, because both calls run one after the
            // other in the same coroutine.
            modelLoader.loadFavoriteItems(context, applications, favoriteApps, cache)
            // Both final calls share one switch to the main thread, favorites first.
            withContext(Dispatchers.Main) {
                listener.onFavoriteAppsLoaded(favoriteApps)
                listener.onAllAppsLoaded(allApps)
            }
        }
    }

    /** Called for each loaded item; passes the loader's progress on to the listener. */
    fun onItemLoaded(scope: CoroutineScope, loaderContext: LoaderContext) {
        // The listener is not a suspend function, so each item launches its own main-thread task
        // instead of using withContext. A loader context with progress 3 and progressMax 10 gives
        // onProgressChanged(3, 10).
        scope.launch(Dispatchers.Main) {
            listener.onProgressChanged(loaderContext.progress, loaderContext.progressMax)
        }
    }
}
