/*
 * Shows apps in a grid whose column count comes from the saved drawer setting, with an adapter
 * created when a view model is assigned. Three view-model LiveData streams each trigger a full
 * adapter refresh; they are registered with observeForever both in setApplicationViewModel and on
 * attach, and removed on detach. hideAppsThen passes the adapter's pending changes to two
 * callbacks, hideAppAction and restoreVisibility, which move items between containers and persist
 * order and containerId.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.appwidget.SearchBarViewStatus
import com.quabevik.aqua.launcher.app.infobadge.ContainerType
import com.quabevik.aqua.launcher.model.ApplicationItem
import com.quabevik.aqua.launcher.model.HiddenAllApps
import logging.ErrorLogger

class VisibilityListAppRecyclerView(
    context: Context,
    attrs: AttributeSet?
) : RecyclerView(context, attrs, 0) {

    var viewModel: AppDrawerViewModel? = null

    var adapter: HideAppVerticalAdapter? = null
        private set

    init {
        setupLayoutManager()
    }

    /**
     * Items already under HiddenAllApps are skipped; for each other item the container type is
     * computed while it still has its old parent, then it leaves that parent, goes to
     * viewModel.addApp and is saved.
     */
    val hideAppAction: (ArrayList<ApplicationItem>) -> Unit = { hideApps ->
        hideApps.filter {
            it.parent !is HiddenAllApps
        }.forEach {
            LauncherApplication.AppRuntime.getInstance().containerBadgeRegistry?.removeItem(
                ContainerType.getItemContainerType(it),
                it
            )
            it.parent.removeChild(it)
            viewModel?.addApp(it)
            LauncherApplication.AppRuntime.getInstance().itemDao.save(
                it,
                "order",
                "containerId"
            )
        }
    }

    /**
     * All three observers only call notifyDataSetChanged, so any change in these streams rebinds
     * every row.
     */
    val visibleAppsObserver = Observer<List<ApplicationItem>> {
        adapter?.notifyDataSetChanged()
    }
    private val hiddenAppsObserver = Observer<List<ApplicationItem>> {
        adapter?.notifyDataSetChanged()
    }

    private val searchBarStatusObserver = Observer<SearchBarViewStatus> {
        adapter?.notifyDataSetChanged()
    }

    val restoreVisibility: (ArrayList<ApplicationItem>) -> Unit = { restoredApps ->
        val itemDao = LauncherApplication.AppRuntime.getInstance().itemDao
        while (restoredApps.isNotEmpty()) {
            // Drains the caller's list from the front, leaving it empty; the panel from
            // findOrCreatePanel is saved before the item itself, and the badge registry schedules
            // a refresh once per restored item.
            val restoreItem = restoredApps.removeAt(0)
            restoreItem.parent?.removeChild(restoreItem)
            itemDao.save(viewModel?.findOrCreatePanel(context, restoreItem))
            itemDao.save(restoreItem, "order", "containerId")
            val containerType = ContainerType.getItemContainerType(restoreItem)
            val containerBadgeRegistry =
                LauncherApplication.AppRuntime.getInstance().containerBadgeRegistry
            containerBadgeRegistry?.addItem(containerType, restoreItem)
            containerBadgeRegistry?.scheduleRefresh()
        }
    }

    fun hideAppsThen(runnable: Runnable?) {
        // When the view is not visible, pending adapter changes stay unapplied and the runnable
        // runs right away.
        if (visibility != View.VISIBLE) {
            runnable?.run()
            return
        }

        // With no adapter set, nothing is applied and the runnable does not run.
        adapter?.let {
            val onUiThread = {
                runnable?.run()
            }

            // With no changed apps, applyChanges and the callback run inline. Otherwise both are
            // queued on the UI thread as one task (applyChanges notifies the adapter and moves
            // items between containers), so the callback always follows applyChanges.
            if (it.changedApps.isEmpty()) {
                it.applyChanges(hideAppAction, restoreVisibility)
                onUiThread()
            } else {
                post {
                    it.applyChanges(hideAppAction, restoreVisibility)
                    onUiThread()
                }
            }
        }
    }

    fun setupLayoutManager() {
        // The column count is read from the saved setting on every call, so calling this again
        // replaces the layout manager.
        val currentCount = AllAppsGridColumn.findSavedColumn(context).column
        layoutManager = GridLayoutManager(context, currentCount)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // observeForever is not tied to a lifecycle, so onDetachedFromWindow must undo these;
        // re-adding an observer already registered forever is ignored by LiveData.
        viewModel?.let {
            it.searchBarStatus.observeForever(searchBarStatusObserver)
            it.sortedApps.observeForever(visibleAppsObserver)
            it.hiddenApps.observeForever(hiddenAppsObserver)
        }
    }

    override fun onDetachedFromWindow() {
        viewModel?.let {
            it.searchBarStatus.removeObserver(searchBarStatusObserver)
            it.sortedApps.removeObserver(visibleAppsObserver)
            it.hiddenApps.removeObserver(hiddenAppsObserver)
        }
        super.onDetachedFromWindow()
    }

    fun setApplicationViewModel(viewModel: AppDrawerViewModel?) {
        this.viewModel = viewModel
        // A new adapter is built on every call, so changedApps held by the previous adapter are no
        // longer reachable from hideAppsThen.
        adapter = HideAppVerticalAdapter(context, this)
        setAdapter(adapter)

        // LiveData throws IllegalArgumentException when the observer is already attached with a
        // lifecycle owner; that case is logged instead of propagated.
        try {
            this.viewModel?.let {
                it.searchBarStatus.observeForever(searchBarStatusObserver)
                it.sortedApps.observeForever(visibleAppsObserver)
                it.hiddenApps.observeForever(hiddenAppsObserver)
            }
        } catch (e: IllegalArgumentException) {
            ErrorLogger.log(e)
        }
    }
}
