/*
 * Moves shortcuts stored by the install receiver onto the home desktop in one run of queued work.
 * The steps pass data through WorkState. The count lets the scan step cancel early, and the load
 * step hands the parsed list to onComplete. onComplete picks free 1x1 cells from the last page
 * backward, saves and shows each item, deletes its stored row and animates it in. countChecked and
 * hasPendingData let start skip later runs once a count found nothing. Filters are cleared
 * whenever a run errors or completes, so they must be added again before each start.
 */
package com.quabevik.aqua.launcher.app

import android.content.Intent
import android.text.TextUtils
import android.view.View
import com.quabevik.aqua.launcher.app.view.DesktopPanelView
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.CellRect
import com.quabevik.aqua.launcher.model.ModelTreeUtil
import com.quabevik.aqua.launcher.model.Panel
import com.quabevik.aqua.launcher.model.ShortcutItem
import com.quabevik.aqua.launcher.model.Workspace
import com.quabevik.aqua.launcher.model.converter.AppShortcutConverter
import com.quabevik.aqua.launcher.model.converter.ItemModelConverter
import com.quabevik.aqua.launcher.view.PagedView
import app.dialog.ButtonDialogBuilder
import logging.ErrorLogger
import ui.ToastUtils
import app.cache.SequentialWorkExecuter

/**
 * Places shortcuts queued in the pending-install store onto free desktop cells. It runs count,
 * scan and load steps in that order on a SequentialWorkExecuter.
 */
class PendingShortcutInstaller(var host: Host) {

    /**
     * Set this before start for the scan step to traverse anything; while it is null the scan does
     * nothing.
     */
    var workspace: Workspace? = null
    /**
     * The executer of the current run; cancel stops it and drops the reference.
     */
    var loadTask: SequentialWorkExecuter? = null
    /**
     * Read by the load step: a shortcut whose intent matches any filter is deleted from the store
     * instead of placed.
     */
    val filters: MutableSet<ShortcutFilter> = HashSet()

    /**
     * After a count of zero, countChecked is true and hasPendingData false, so start does nothing
     * from then on.
     */
    var countChecked = false
    var hasPendingData = false


    inner class CountTask : SequentialWorkExecuter.Work {
        override fun run(state: SequentialWorkExecuter.WorkState) {
            try {
                val dataDao = LauncherApplication.getInstance().installShortcutDataDao
                val count = dataDao.count()

                // Published under KEY_DATA_COUNT, which the scan step looks up in state.results.
                state.pendingResults.put(KEY_DATA_COUNT, count)

                hasPendingData = count > 0
                countChecked = true
            } catch (t: Throwable) {
                // A failed count marks the run cancelled with the error and leaves both flags
                // unchanged.
                state.cancelled = true
                state.error = t
            }
        }
    }

    inner class WorkspaceScanTask : SequentialWorkExecuter.Work {
        override fun run(state: SequentialWorkExecuter.WorkState) {
            // A missing count reads as null and, like a count of zero, cancels the run before
            // loading.
            val count = state.results?.get(KEY_DATA_COUNT) as Int?
            when {
                count != null && count > 0 -> {
                    workspace?.let {
                        ModelTreeUtil.traverse(it, androidx.room.c0_2(this@PendingShortcutInstaller, 9))
                    }
                }
                else -> state.cancel()
            }
        }
    }

    inner class LoadShortcutsTask : SequentialWorkExecuter.Work {
        /**
         * Filled during run and published as this same list object under KEY_SHORTCUT_LIST.
         */
        val loadedShortcuts = arrayListOf<InstallShortcutReceiver.ParsedShortcut>()

        override fun run(state: SequentialWorkExecuter.WorkState) {
            try {

                val dao = LauncherApplication.getInstance().installShortcutDataDao
                val datas = dao.findAllOrderByDateUpdated()
                datas.forEach {
                    val parsedShortcutModel = InstallShortcutReceiver.parseShortcut(it)
                    val intent = parsedShortcutModel.intent

                    // A shortcut with no intent never matches a filter and is always kept.
                    val filter = intent != null && filters.any { f -> f.matches(intent) }
                    if (!filter) {
                        loadedShortcuts += parsedShortcutModel
                    } else {
                        parsedShortcutModel.intentString?.let {
                            // Filtered shortcuts are deleted by intent string; one without an
                            // intent string stays stored.
                            dao.delete(it)
                        }
                    }

                }

            } catch (t: Throwable) {
                state.cancelled = true
                state.error = t
            }

            // This runs after a failure too, so any shortcuts loaded before the error are still
            // published.
            state.pendingResults.put(KEY_SHORTCUT_LIST, loadedShortcuts)
        }
    }

    fun cancel() {
        loadTask?.let {
            it.cancel()
            loadTask = null
        }
    }

    fun start() {
        // The first call always runs, and later calls run only while the last count found pending
        // data. A failed count leaves countChecked false, so the next start tries again.
        if (!countChecked || hasPendingData) {
            loadTask = SequentialWorkExecuter().apply {
                addWork(CountTask())
                addWork(WorkspaceScanTask())
                addWork(LoadShortcutsTask())
                workListener = object : SequentialWorkExecuter.WorkListener {
                    override fun onError(t: Throwable?) {
                        // Filters are dropped on every error. The stored shortcuts are cleared
                        // only when a throwable is given, and a failing clear is logged, not
                        // rethrown.
                        filters.clear()
                        t?.let {
                            val dao = LauncherApplication.getInstance().installShortcutDataDao
                            try {
                                dao.clear()
                            } catch (e: Exception) {
                                ErrorLogger.log(e)
                            }
                        }
                        // cancel also nulls loadTask, so the next start builds a fresh executer.
                        this@PendingShortcutInstaller.cancel()
                    }


                    override fun onComplete(state: SequentialWorkExecuter.WorkState) {
                        filters.clear()

                        // Returns without placing anything when no list was published.
                        val pendingShortcuts = state.results?.get(KEY_SHORTCUT_LIST) as MutableList<InstallShortcutReceiver.ParsedShortcut>? ?: return
                        // host must implement HomeActivityListener, or this cast throws.
                        val activity = host as HomeActivityListener
                        val view = activity.activity.workspaceView
                        val desktopView = view?.desktopView

                        val pendings = arrayListOf<PendingInstall>()
                        val matchPendings = arrayListOf<InstallShortcutReceiver.ParsedShortcut>()

                        var lastPageWithInstall = -1

                        val desktop = activity.activity.workspace?.desktop
                        val modelCount = desktop?.childCount ?: 0
                        // A count mismatch between model pages and view pages is only logged; the
                        // loop below still walks modelCount pages.
                        if (desktop?.childCount != desktopView?.childCount) {
                            val message = "Desktop model count : ${desktop?.childCount} desktopViewCount : ${desktopView?.childCount}"
                            LauncherApplication.Companion.getApp()
                            ErrorLogger.log(RuntimeException(message))
                        }
                        val xy = IntArray(2)
                        // Pages are tried from the highest index down, so later pages fill first.
                        for (index in modelCount - 1 downTo 0) {
                            val page = desktopView?.getChildAt(index) as? DesktopPanelView
                            page?.let {
                                // A scratch copy of the page's occupancy, so cells claimed in this
                                // pass are marked without touching the page itself.
                                val occupied = page.createOccupiedGrid()
                                page.copyOccupiedTo(occupied)

                                pendingShortcuts.forEach {
                                    // Each shortcut asks for one 1x1 cell. On a page with two free
                                    // cells and three shortcuts, the first two get cells and the
                                    // third waits for the next page down.
                                    val hasEmpty = page.findEmptyCell(1, 1, xy, occupied)
                                    if (hasEmpty) {
                                        val install = PendingInstall()
                                        install.cellX = xy[0]
                                        install.cellY = xy[1]
                                        install.pageIndex = index
                                        install.receiver = it
                                        // Marking the cell stops the next shortcut from receiving
                                        // the same one.
                                        page.markCells(xy[0], xy[1], 1, 1, occupied, true)
                                        pendings.add(install)
                                        matchPendings.add(it)
                                    }
                                }
                                // Placed shortcuts leave the list so lower pages only see what is
                                // left, and matchPendings is emptied for the next page.
                                pendingShortcuts.removeAll(matchPendings)
                                matchPendings.clear()

                            }
                        }

                        val animatedViews = arrayListOf<View>()
                        var firstId = -1L
                        pendings.forEach {
                            // pendings run in descending page order, so this ends as the lowest
                            // page with an install, e.g. installs on pages 3 and 1 leave 1.
                            lastPageWithInstall = it.pageIndex
                            val rawItem = ShortcutItem().apply {
                                originalIntent = it.receiver?.intent
                                originalTitle = it.receiver?.name
                                originalIcon = it.receiver?.icon
                            }

                            val converter: ItemModelConverter = AppShortcutConverter()
                            // AppShortcutConverter may swap the raw item for a converted
                            // ShortcutItem; otherwise the raw item is used as is.
                            val shortcutItem = if (converter.willConvert(activity.activity, rawItem)) {
                                converter.convert(activity.activity, rawItem) as ShortcutItem
                            } else {
                                rawItem
                            }

                            val page = desktop?.getChildAt(it.pageIndex) as? Panel
                            // The rect is copied, moved to the reserved cell and sized 1x1, so the
                            // item sits exactly in the cell claimed above.
                            val cellRect = CellRect(shortcutItem.cellRect)
                            cellRect.moveTo(it.cellX, it.cellY)
                            cellRect.resize(1, 1)
                            shortcutItem.cellRect = cellRect
                            page?.addChild(shortcutItem)
                            LauncherApplication.Companion.getApp().itemDao.save(shortcutItem)
                            // The placed shortcut shows its app's unread badge, as the other desktop items do.
                            LauncherApplication.Companion.getApp().containerBadgeRegistry.let { r ->
                                r.addItem(com.quabevik.aqua.launcher.app.infobadge.ContainerType.DESKTOP, shortcutItem)
                                r.scheduleRefresh()
                            }
                            // The view is built from the same item and added to the view page with
                            // the matching index, so model and screen agree.
                            val view = desktopView?.createItemView(shortcutItem)
                            (desktopView?.getChildAt(it.pageIndex) as? DesktopPanelView)?.addView(view)
                            view?.let { v -> animatedViews.add(v) }

                            ToastUtils.show(activity.activity, shortcutItem.title)

                            val shortcutDataDao = LauncherApplication.Companion.getApp().installShortcutDataDao
                            // Each placed shortcut's stored row is deleted by intent string so it
                            // is not placed again.
                            shortcutDataDao.delete(it.receiver?.intentString)

                            if (firstId == -1L) {
                                firstId = shortcutItem.id
                            }
                        }
                        // Shortcuts that found no cell are deleted from the store as well, so they
                        // are not retried, and the user gets a not-enough-space dialog.
                        if (pendingShortcuts.isNotEmpty()) {
                            pendingShortcuts.forEach {
                                LauncherApplication.Companion.getApp().installShortcutDataDao.delete(it.intentString)
                            }

                            // No new dialog is created while the current one is still showing.
                            val shown = activity.activity.dialogBuilderFactory?.run {
                                isShowing
                            } ?: false
                            if (!shown) {
                                val builder = ButtonDialogBuilder(activity.activity)
                                builder.setMessage(R.string.new_shortcut_install_not_enough_space)
                                builder.setPositiveButton(R.string.ok, null)

                                val dialog = builder.create()
                                activity.activity.dialogBuilderFactory = dialog
                                activity.activity.dialogManager?.addDialog(dialog)
                            }
                        }

                        if (lastPageWithInstall >= 0) {
                            activity.activity.setDesktopVisible(false)
                            // If the desktop already shows the target page, icons start growing
                            // after 300 ms; otherwise it scrolls there and they start after 700
                            // ms.
                            val duration =
                                    if (desktopView != null && desktopView.getCurrentPage() == lastPageWithInstall) {
                                        300L
                                    } else {
                                        desktopView?.smoothScrollToPage(lastPageWithInstall, 2500, PagedView.SnapDirection.Auto, 400)
                                        700L
                                    }

                            var delay = 0L

                            animatedViews.forEach {
                                it.scaleX = 0f
                                it.scaleY = 0f

                                it.animate()
                                        .setStartDelay(duration + delay)
                                        .scaleX(1f)
                                        .scaleY(1f)
                                        .start()

                                // Icons are staggered 100 ms apart: in the 700 ms case, three
                                // icons start at 700, 800 and 900 ms.
                                delay += 100L
                            }
                        }

                    }
                }
            }
            loadTask?.execute()
        }
    }

    interface Host

    /** A free cell found for a pending shortcut: the page and cell it goes to. */
    class PendingInstall {
        var cellX = 0
        var cellY = 0
        var pageIndex = 0
        var receiver: InstallShortcutReceiver.ParsedShortcut? = null
    }
    interface ShortcutFilter {
        fun matches(intent: Intent?): Boolean
    }

    /**
     * Matches by the intent's action or by its shortcut-id extra; a null intent never matches.
     */
    inner class QrReaderFilter : ShortcutFilter {
        override fun matches(intent: Intent?): Boolean {
            return when {
                intent != null -> when {
                    TextUtils.equals(intent.action, "jp.co.weltalin.android.ybrowser.YBrowserMain.qrreader") -> true
                    TextUtils.equals(intent.getStringExtra("com.quabevik.aqua.launcher.home.intent.extra.SHORTCUT_ID"), "QrReader_Shortcut") -> true
                    else -> false
                }
                else -> false
            }
        }
    }
    companion object {
        /**
         * Private keys that link the steps: the count and load steps publish under them, and the
         * scan step and onComplete read them back.
         */
        private val KEY_SHORTCUT_LIST = "key_shortcut_list"
        private val KEY_DATA_COUNT = "number_of_datas"
    }
}
