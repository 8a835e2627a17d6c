/*
 * Turns app-loading callbacks into statuses posted to the drawer view model. Progress becomes a
 * LOADING status with the loaded and total counts. Completion flags a reload, removes this
 * listener from the manager's list and posts LOADED. Invalidation clears the flag and posts START.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer

import com.quabevik.aqua.launcher.app.AllAppsManager

class AllAppsLoadListener(val viewModel: AppDrawerViewModel) :
    AllAppsManager.AllAppsListener {

    override fun onChanged() {
        viewModel.needsReload = true

        viewModel.allAppsManager?.listeners?.listeners?.remove(this)
        viewModel.loadStatus.postValue(AppDrawerViewModel.LOADED_STATUS)
    }

    override fun onRangeChanged(loaded: Int, total: Int) {
        viewModel.loadStatus.postValue(AppDrawerViewModel.LoadStatus(
                AppDrawerViewModel.LoadStatus.State.LOADING, loaded, total))
    }

    override fun onInvalidated() {
        viewModel.needsReload = false

        viewModel.loadStatus.postValue(AppDrawerViewModel.START_STATUS)
    }
}
