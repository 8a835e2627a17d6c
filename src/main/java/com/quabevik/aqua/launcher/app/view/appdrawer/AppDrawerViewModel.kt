/*
 * Holds the app drawer's state as LiveData and lays out the items of the allApps tree into panels.
 * Each panel holds at most rows × columns items, with both counts read from the all-apps grid
 * preferences. collectItems flattens the panels, optionally opening folders and adding hidden
 * apps, and its output feeds sorting, the top-launched ranking and arrangePanels. Panel and item
 * changes are persisted through the itemDao from LauncherApplication.AppRuntime. When allApps or
 * hiddenAllApps is null, most methods skip that part or produce empty results.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.quabevik.aqua.launcher.app.AllAppsManager
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.LauncherPrefsKeys
import com.quabevik.aqua.launcher.app.appwidget.SearchBarViewStatus
import com.quabevik.aqua.launcher.model.AbsItem
import com.quabevik.aqua.launcher.model.AllApps
import com.quabevik.aqua.launcher.model.ApplicationItem
import com.quabevik.aqua.launcher.model.Folder
import com.quabevik.aqua.launcher.model.HiddenAllApps
import com.quabevik.aqua.launcher.model.Panel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.addeditview.support.ListEntry
import java.util.Collections
import kotlin.math.ceil
import kotlin.math.min

class AppDrawerViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Sorts in descending launch count by comparing rhs to lhs, so an app with 5 launches comes
     * before one with 2.
     */
    class LaunchCountComparator : Comparator<ApplicationItem> {
        override fun compare(lhs: ApplicationItem, rhs: ApplicationItem): Int {
            return compareValues(rhs.launchCount, lhs.launchCount)
        }
    }

    /**
     * Both loaded and total default to -1 when not supplied, which is how both companion constants
     * are built.
     */
    class LoadStatus(
            var state: State,
            var loaded: Int = -1,
            var total: Int = -1
    ) {
        enum class State {
            START,
            LOADING,
            COMPLETE
        }
    }

    val folderGroups = MutableLiveData<List<ListEntry<ApplicationItem>>>()
    val items = MutableLiveData<List<AbsItem>>()
    val favoriteApps = MutableLiveData<List<ApplicationItem>>()
    val recentApps = MutableLiveData<List<ApplicationItem>>()
    val topLaunchedApps = MutableLiveData<List<ApplicationItem>>()
    val loadStatus = MutableLiveData<LoadStatus>()
    val sortedApps = MutableLiveData<List<ApplicationItem>>()
    val searchBarStatus = MutableLiveData<SearchBarViewStatus>()
    val hiddenApps = MutableLiveData<List<ApplicationItem>>()

    /**
     * Root whose Panel children make up the drawer pages; every layout method reads its children
     * through it.
     */
    var allApps: AllApps? = null
    var hiddenAllApps: HiddenAllApps? = null
    lateinit var allAppsManager: AllAppsManager
    var needsReload = false

    /** True once the app list has finished loading (the load status is COMPLETE). */
    val isAllAppsLoaded: Boolean
        get() = loadStatus.value?.state == LoadStatus.State.COMPLETE

    /**
     * Posts a fresh copy of the hidden list, so observers receive a new list instance; if
     * hiddenAllApps is null, null is posted.
     */
    fun addApp(item: ApplicationItem) {
        hiddenAllApps?.addChild(item)
        hiddenApps.postValue(hiddenAllApps?.allHiddenItems?.toMutableList())
    }

    /**
     * Picks the first panel with fewer children than its capacity, treating a null child as full;
     * for example, with a 4×5 grid a panel holding 19 items is chosen. If none has room, a new
     * panel is sized columns × rows. The item is added only if it has no parent, and the panel is
     * attached only if it is new. Nothing is saved here, so the caller must persist the result.
     */
    fun findOrCreatePanel(context: Context, item: AbsItem): Panel {
        val panelRow = LauncherPrefsKeys.allAppsGridNumYCells.getValue(context)
        val panelColumn = LauncherPrefsKeys.allAppsGridNumXCells.getValue(context)
        val panelItemCount = panelRow * panelColumn
        val panel = allApps?.children(Panel::class.java)?.firstOrNull {
            (it?.childCount ?: Int.MAX_VALUE) < panelItemCount
        } ?: Panel().also {
            it.setGridSize(panelColumn, panelRow)
        }
        if (item.parent == null) {
            panel.addChild(item)
        }
        if (panel.parent == null) {
            allApps?.addChild(panel)
        }

        return panel
    }

    /**
     * Redistributes collectedItems in order across just enough panels: 45 items with capacity 20
     * need ceil(2.25) = 3 panels, and item 44 goes to panel 44 / 20 = 2.
     */
    fun arrangePanels(context: Context, collectedItems: List<AbsItem>) {
        val dao = LauncherApplication.AppRuntime.getInstance().itemDao
        val panelRow = LauncherPrefsKeys.allAppsGridNumYCells.getValue(context)
        val panelColumn = LauncherPrefsKeys.allAppsGridNumXCells.getValue(context)
        val panelItemCount = panelRow * panelColumn
        val childCount = allApps?.childCount ?: 0
        val panelCount = ceil(collectedItems.size / panelItemCount.toDouble()).toInt()
        // All panels are emptied first, so removing or adding panels below cannot lose items that
        // are still attached to them.
        for (panelIndex in 0 until childCount) {
            (allApps?.getChildAt(panelIndex) as? Panel)?.removeAllChildren()
        }

        when {
            // Surplus panels are always taken from index 0 and deleted from the dao; since they
            // are already empty, which ones go does not matter.
            panelCount < childCount -> {
                for (panelIndex in 0 until (childCount - panelCount)) {
                    val removeTarget = allApps?.getChildAt(0) as? Panel
                    allApps?.removeChild(removeTarget)
                    dao.delete(removeTarget)
                }
            }
            panelCount > childCount -> {
                for (panelIndex in 0 until (panelCount - childCount)) {
                    val created = Panel()
                    created.setGridSize(panelColumn, panelRow)
                    allApps?.addChild(created)
                    dao.save(created)
                }
            }
        }

        // Each item is detached from its current parent, which may be a folder or a panel, before
        // it is placed at panel index / capacity.
        collectedItems.forEachIndexed { index, item ->
            item.parent?.removeChild(item)
            val panelIndex = index / panelItemCount
            (allApps?.getChildAt(panelIndex) as? Panel)?.let {
                it.setGridSize(panelColumn, panelRow)
                it.addChild(item)
            }
            dao.save(item)
        }
        // Panel order is saved only after every panel has been added or removed.
        allApps?.children(Panel::class.java)?.forEach {
            dao.save(it, "order")
        }
    }

    fun setSearchBarStatus(newStatus: SearchBarViewStatus) {
        searchBarStatus.postValue(newStatus)
    }

    /**
     * With excludesFolder, each folder is replaced by its direct ApplicationItem children, so any
     * other child is dropped. Hidden items are always appended after the panel items.
     */
    fun collectItems(
            excludesFolder: Boolean,
            includeHiddenApps: Boolean
    ): ArrayList<AbsItem> {
        val collectedList = ArrayList<AbsItem>()

        allApps?.let {
            var itemList = it.allPanelsChildren.toMutableList()
            if (excludesFolder) {
                itemList = itemList.flatMap {
                    when (it) {
                        is Folder -> {
                            val list = mutableListOf<ApplicationItem>()
                            for (i in 0 until it.childCount) {
                                val child = it.getChildAt(i)
                                if (child is ApplicationItem) {
                                    list.add(child)
                                }
                            }
                            list
                        }
                        else -> listOf(it)
                    }
                }.toMutableList()
            }

            collectedList.addAll(itemList)
        }

        val hiddenItems = hiddenAllApps
        if (includeHiddenApps && hiddenItems != null) {
            collectedList.addAll(hiddenItems.allHiddenItems.toMutableList())
        }

        return collectedList
    }

    /**
     * When the vertical-with-order preference is on, panel order is kept; otherwise the current
     * SortBy comparator is used. Hidden apps are never included.
     */
    fun getSortedItems(excludesFolder: Boolean): ArrayList<AbsItem> {
        val list = collectItems(excludesFolder, false)
        if (!LauncherPrefsKeys.allAppsSortByVerticalWithOrder.getValue(getApplication<Application>())) {
            val comparator = SortBy.getCurrentSortBy(getApplication<Application>()).comparator
            Collections.sort(list, comparator)
        }
        return list
    }

    /**
     * Pushes overflow forward from fromPanelIndex. Items beyond capacity are moved from the end of
     * each panel to the front of the next one, and the loop stops at the first panel that is not
     * over capacity.
     */
    fun refillPanels(context: Context, fromPanelIndex: Int) {
        val panelRow = LauncherPrefsKeys.allAppsGridNumYCells.getValue(context)
        val panelColumn = LauncherPrefsKeys.allAppsGridNumXCells.getValue(context)
        val panelItemCount = panelRow * panelColumn
        allApps?.let { allApps ->
            val childCount = allApps.childCount
            for (panelIndex in fromPanelIndex until childCount) {
                // This hard cast throws if a non-panel child sits in this range.
                val currentPanel = allApps.getChildAt(panelIndex) as Panel
                // Overflow only moves on from a panel that is over capacity, so the cascade stops
                // at the first panel that is not.
                if (currentPanel.childCount <= panelItemCount) {
                    break
                }
                // The last panel gets a new successor, which is saved right away so moved items
                // have a container.
                val nextPanel = if (panelIndex + 1 == childCount) {
                    val created = Panel()
                    created.setGridSize(panelColumn, panelRow)
                    allApps.addChild(created)
                    LauncherApplication.AppRuntime.getInstance().itemDao.save(created)
                    created
                } else {
                    allApps.getChildAt(panelIndex + 1) as? Panel
                }
                if (nextPanel == null) {
                    break
                }
                // Moving from the last item backwards and inserting at index 0 keeps the original
                // order. With capacity 20 and 22 items, item 22 is inserted first, then item 21 is
                // inserted ahead of it.
                for (indexFromEnd in currentPanel.childCount downTo (panelItemCount + 1)) {
                    val currentItem = currentPanel.getChildAt(indexFromEnd - 1)
                    currentItem.parent.removeChild(currentItem)
                    nextPanel.addChildAt(currentItem, 0)
                }

                // The child list is captured before the coroutine starts, so the background saves
                // of order and containerId see this layout. The launch is not awaited.
                val movedPanelItems = nextPanel.children(AbsItem::class.java).toList()
                CoroutineScope(Dispatchers.IO).launch {
                    movedPanelItems.forEach {
                        LauncherApplication.AppRuntime.getInstance().itemDao.save(it, "order", "containerId")
                    }
                }

                // Continue only while the next panel overflows
                if (nextPanel.childCount <= panelItemCount) {
                    break
                }
            }
            (allApps.getChildAt(allApps.childCount - 1) as? Panel)?.run {
                if (this.childCount > panelItemCount) {
                    refillPanels(context, allApps.childCount - 1)
                }
            }
        }
    }

    /**
     * Unlike getSortedItems, this includes hidden apps, opens folders and always sorts, ignoring
     * the vertical-order preference.
     */
    fun updateSortedApps() {
        sortedApps.postValue(collectItems(true, true).filterIsInstance<ApplicationItem>().toMutableList().also {
            val comparator = SortBy.getCurrentSortBy(getApplication<Application>()).comparator
            Collections.sort(it, comparator)
        })
        hiddenApps.postValue(
                hiddenAllApps?.allHiddenItems?.toMutableList()
        )
    }

    /**
     * Ranks apps that are not hidden and have been launched at least once. In frequency sort mode
     * nothing qualifies, so an empty list is posted.
     */
    fun updateTopLaunchedApps() {
        val rankedApps = ArrayList<ApplicationItem>()
        collectItems(true, false).filterIsInstance<ApplicationItem>().forEach { application ->
            val hasLaunchCount = application.launchCount > 0

            if (hasLaunchCount && SortBy.getCurrentSortBy(getApplication<Application>()) != SortBy.BY_APP_FREQUENCY) {
                rankedApps += application
            }
        }

        val sortedApps = rankedApps.sortedWith(LaunchCountComparator())
        // The list is capped at the saved column count: 9 ranked apps with 5 columns gives 5.
        topLaunchedApps.postValue(sortedApps.subList(0, min(sortedApps.size, AllAppsGridColumn.findSavedColumn(getApplication<Application>()).column)))
    }

    /**
     * Because postValue applies the value later on the main thread, isAllAppsLoaded may still read
     * false right after this call.
     */
    fun markLoadComplete() {
        loadStatus.postValue(LOADED_STATUS)
    }

    /**
     * If the folder is its panel's only child, the panel is detached from allApps as well. The
     * folder is removed in either case, but no dao delete happens here.
     */
    fun removeEmptyFolder(folder: Folder) {
        (folder.parent as? Panel)?.let {
            if (it.childCount == 1) {
                allApps?.removeChild(it)
            }
            it.removeChild(folder)
        }
    }

    /**
     * Repeatedly takes child 0 until the folder is empty and places it in the first panel with
     * room. The hard cast throws for any child that is not an ApplicationItem. The folder record
     * is deleted only when deleteFolderFlag is set.
     */
    fun dissolveFolder(context: Context, folder: Folder, deleteFolderFlag: Boolean) {
        val dao = LauncherApplication.AppRuntime.getInstance().itemDao
        while (folder.childCount != 0) {
            val item = folder.getChildAt(0) as ApplicationItem
            folder.removeChild(item)

            val panel = findOrCreatePanel(context, item)
            LauncherApplication.AppRuntime.getInstance().itemDao.save(panel)
            dao.save(item, "order", "containerId")
        }
        removeEmptyFolder(folder)
        if (deleteFolderFlag) {
            dao.delete(folder)
        }
    }

    companion object {
        /**
         * Shared instances posted as status values; markLoadComplete reuses LOADED_STATUS on every
         * call.
         */
        val LOADED_STATUS = LoadStatus(LoadStatus.State.COMPLETE)
        val START_STATUS = LoadStatus(LoadStatus.State.START)
    }
}
