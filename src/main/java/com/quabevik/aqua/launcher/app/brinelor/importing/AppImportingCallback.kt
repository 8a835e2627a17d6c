/*
 * Listens for app-loading events, and when the full app list arrives it appends that list's
 * application entries to the fragment's apps and refreshes the adapter. The other load events are
 * ignored.
 */
package com.quabevik.aqua.launcher.app.brinelor.importing

import android.annotation.SuppressLint
import com.quabevik.aqua.launcher.app.loader.AllAppsLoader
import com.quabevik.aqua.launcher.model.AllApps
import com.quabevik.aqua.launcher.model.ApplicationItem
import com.quabevik.aqua.launcher.model.FavoriteApps
import com.quabevik.aqua.launcher.model.HiddenAllApps

class AppImportingCallback(
    private val stepController: AppListAdapter,
    private val fragment: AppImportingFragment
) : AllAppsLoader.LoadListener {

    /**
     * These callbacks are left empty because only the full app list is used here.
     */
    override fun onLoadStarted() {

    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onAllAppsLoaded(allApps: AllApps?) {
        // Null apps add nothing; only ApplicationItem entries become Apps, each by package
        // name with the flag false.
        allApps?.allApplicationItems?.filterIsInstance<ApplicationItem>()
            ?.map { App(it.applicationData.componentName.packageName, it.icon, it.title, false, it.intent) }?.let {
                fragment.apps.addAll(it)
            }
        // The whole list is redrawn, even when allApps is null, because the range that was added
        // is not tracked.
        stepController.notifyDataSetChanged()
    }

    override fun onFavoriteAppsLoaded(favoriteApps: FavoriteApps?) {

    }

    override fun onProgressChanged(current: Int, total: Int) {

    }

    override fun onAppsPrepared(allApps: AllApps?, hidden: HiddenAllApps?, favoriteApps: FavoriteApps?) {

    }
}
