/*
 * Runs one deferred UI or bookkeeping step, chosen by the integer action. The untyped owner and
 * argument are cast by each branch to the types it needs. A caller builds the runnable with a
 * matching triple and then posts or runs it. run reads only those three fields and keeps no state
 * of its own. A wrong pairing of action and types fails at one of the casts when run executes, not
 * when the runnable is built.
 */
package com.quabevik.appwidget.view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.quabevik.aqua.launcher.app.BriroZoDialog
import com.quabevik.aqua.launcher.app.HomeActivity
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.floatinglauncher.AddFloatingAppPopupView
import com.quabevik.aqua.launcher.app.iconloader.IconLoaderBase
import com.quabevik.aqua.launcher.app.settings.BackupHeaderMenuItem
import com.quabevik.aqua.launcher.app.settings.BackupSettingsActivity
import com.quabevik.aqua.launcher.app.settings.BackupSettingsClickListener
import com.quabevik.aqua.launcher.app.settings.PreviousItemMenuItem
import com.quabevik.aqua.launcher.app.view.DockView
import com.quabevik.aqua.launcher.app.view.WorkspaceView
import com.quabevik.aqua.launcher.app.view.appdrawer.AllAppsView
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.ApplicationItem
import com.quabevik.aqua.launcher.model.Folder
import com.quabevik.aqua.launcher.view.PagedView
import com.quabevik.common.ui.view.ClearableEditText
import com.quabevik.common.util.TimberLog
import app.clicks.ClickDispatcher
import app.fenrevio.icons.IconManager
import java.io.File
import java.util.Locale
import jp.co.weltalin.android.kisekae.notification.update.UpdateNotificationPopup
import app.ui.click.ButtonClickListener
import app.settings.row.SettingsItem
import com.quabevik.aqua.launcher.app.obvator.apppreference.AppPreferencePrefs
import app.infobadge.InfoBadgeManager
import app.cache.SequentialWorkExecuter

/**
 * Deferred work keyed by action. Owner and argument must match the casts of that branch, and any
 * code above 11 falls to the update popup branch. (Code 12 was a Firebase components provider
 * step, merged in by the shrinker; that library runs its own.)
 */
class ActionRunnable(
    val owner: Any?,
    val argument: Any?,
    val action: Int
) : Runnable {
    override fun run() {
        when (action) {
            // Shows the keyboard for the footer editor's text field. SHOW_IMPLICIT asks for the
            // keyboard without forcing it, so the system may decline.
            0 -> {
                val editFooterView = owner as EditorDetailEditFooterView
                val dialogEditText =
                    argument as ClearableEditText
                val footerTextView = dialogEditText.editTextView
                val imm = editFooterView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
                imm!!.showSoftInput(footerTextView, InputMethodManager.SHOW_IMPLICIT)
            }
            // Makes the same keyboard request as action 0, for the editor view's name field.
            1 -> {
                val editorView = owner as EditorView
                val dialogEditText =
                    argument as ClearableEditText
                val textView = dialogEditText.editTextView
                val imm = editorView.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(textView, InputMethodManager.SHOW_IMPLICIT)
            }
            // Looks up store info for the package in the dialog's cache under the device's current
            // default locale. A hit fills the dialog from that info, and a null result falls back
            // to the placeholder icon.
            2 -> {
                val task = owner as BriroZoDialog.IconFetchRunnable
                val packageName = argument as String
                val infoServer =
                    task.dialog.infoCache
                val appInfoServer = infoServer.getAppInfo(packageName, Locale.getDefault())
                if (appInfoServer != null) {
                    task.dialog.applyGooglePlayInfo(appInfoServer)
                } else {
                    task.dialog.applyFakeIcon()
                }
            }
            // Records one launch of the item. Only the count and timestamp columns are saved, and
            // execution statistics are written after that.
            3 -> {
                val applicationItem = owner as ApplicationItem
                val activity = argument as HomeActivity
                applicationItem.incrementLaunchCount()
                applicationItem.lastLaunchTime = System.currentTimeMillis()
                LauncherApplication.HomeSettingsHelper.requireInstance().itemDao
                    .save(applicationItem, "launchCount", "lastLaunchTime")
                // Statistics are keyed by package name only, so activities that share a package
                // share one record.
                val componentName = applicationItem.componentName.packageName
                val statistics = LauncherApplication.HomeSettingsHelper.requireInstance().appUsedStatisticsDao
                    .find("execution", componentName)
                // An execution stat is saved only when none exists yet or the last one is older
                // than the preference period. Example: with lastUpdateTime 4,000 ms ago and a
                // period of 10,000, 4,000 > 10,000 is false and nothing is saved; 12,000 ms later
                // it would be saved.
                if (statistics != null) {
                    val uniquePeriod: Long = System.currentTimeMillis() - statistics.lastUpdateTime
                    if (uniquePeriod > (AppPreferencePrefs.STATS_LAUNCH_COUNT_UNIQUE_PERIOD.getValue(activity) as Number).toLong()) {
                        LauncherApplication.HomeSettingsHelper.requireInstance().appUsingStatsHelper
                            .saveExecutionStats(componentName)
                    }
                } else {
                    LauncherApplication.HomeSettingsHelper.requireInstance().appUsingStatsHelper
                        .saveExecutionStats(componentName)
                }
                // Marks the drawer as initialized and flags the favorites list for a later
                // refresh. With no drawer root, this step is skipped.
                val rootView = activity.appDrawerRootView
                if (rootView != null) {
                    rootView.isInitialized = true
                    val favoritesView = rootView.favoriteAppsView
                    favoritesView?.pendingRefresh = true
                }
            }
            // A null dock is tolerated: the view is then simply not added.
            4 -> {
                val dockView = owner as DockView?
                val view = argument as View
                dockView?.addView(view)
            }
            // Each run replaces the popup's adapter with a new one over the given list and then
            // applies it. The element cast is unchecked, so a wrong element type shows up only
            // when the adapter reads it.
            5 -> {
                val editFavoriteAppsView = owner as AddFloatingAppPopupView
                val appItems = argument as List<*>
                editFavoriteAppsView.adapter = editFavoriteAppsView.FloatingAppAdapter(editFavoriteAppsView.context, appItems as List<com.quabevik.aqua.launcher.model.AbsItem>, false)
                editFavoriteAppsView.applyAdapter()
            }
            // Starts the badge updater only if one is registered for the package and it reports
            // enabled, and hands it the manager's handler. An unknown package is a no-op, and an
            // exception from the check or the start is caught so it does not escape run.
            6 -> {
                val manager = owner as InfoBadgeManager
                val packageName = argument as String
                val updater = manager.findUpdater(packageName)
                if (updater != null) {
                    try {
                        TimberLog.d("InfoBadgeManager", "setup badge updater : $packageName, enabled : ${updater.isEnabled()}")
                        if (updater.isEnabled()) {
                            updater.start(manager.handler)
                        }
                    } catch (e: Exception) {
                        LauncherApplication.getInstance2()
                    }
                }
            }
            // Delivers a finished bitmap load to the icon callback.
            7 -> {
                ((owner as IconManager.LoadCallback).onSuccess(argument as IconLoaderBase.BitmapResult))
            }
            // Swaps the backup screen from its spinner to the list and fades the list in from
            // transparent over the default animation duration. The list is filled after that.
            8 -> {
                val activity = owner as BackupSettingsActivity
                val loadingProgressBar = activity.loadingProgressBar
                loadingProgressBar.visibility = View.GONE
                val listView = activity.listView
                listView.visibility = View.VISIBLE
                val duration = activity.resources.getInteger(R.integer.default_animation_duration)
                listView.alpha = 0f
                listView.animate().alpha(1f).setDuration(
                    duration.toLong()
                ).start()
                // The header row is always first. The two previous-item rows follow only when
                // previous_fenrevio exists in the app's files directory.
                val items = ArrayList<SettingsItem?>()
                // Title menu
                items.add(
                    BackupHeaderMenuItem(
                        ButtonClickListener(
                            activity,
                            18
                        )
                    )
                )

                // Restore menu
                if (File(activity.getFilesDir(), "previous_fenrevio")
                        .exists()
                ) {
                    items.add(
                        PreviousItemMenuItem(
                            R.drawable.ic_addoutline,
                            R.string.backup_previous_add_app_message_title,
                            0,
                            BackupSettingsClickListener(activity, 1)
                        )
                    )
                    items.add(
                        PreviousItemMenuItem(
                            R.drawable.ic_undo,
                            R.string.backup_previous_theme_message_title,
                            8,
                            ClickDispatcher(activity, 10)
                        )
                    )
                }
                // The items are handed over only after the optional restore rows are added, so the
                // adapter receives the final list in one call.
                activity.setAdapterItems(items)
            }
            // Delegates to AllAppsView to restore the paged view's current page.
            9 -> {
                val container = owner as AllAppsView
                val pagedView = argument as PagedView
                AllAppsView.restoreCurrentPage(container, pagedView)
            }
            // Opens the folder editor popup for the folder, with null and false as the remaining
            // arguments.
            10 -> {
                (owner as AllAppsView).showFolderEditPopup(argument as Folder, null, false)
            }
            // The executing flag is cleared before the listener is told, so the executor already
            // reads as idle inside onError. With no listener the error goes nowhere, and the error
            // itself may be null.
            11 -> {
                val sew = owner as SequentialWorkExecuter
                val error = argument as Throwable?
                sew.executing = false
                sew.workListener?.onError(error)
            }
            else -> {
                // Negative action codes also land here. getLocationInWindow writes the workspace's
                // window position into offset, and the popup is placed at x 0 and at the
                // workspace's top edge. Any exception from showing it is swallowed by runCatching.
                val workspaceView = owner as WorkspaceView
                val upnPopup = argument as UpdateNotificationPopup
                val offset = IntArray(2)
                offset[0] = 0
                offset[1] = 0
                workspaceView.getLocationInWindow(offset)
                runCatching {
                    upnPopup.popupWindow.showAtLocation(workspaceView, Gravity.NO_GRAVITY, 0, offset[1])
                }
            }
        }
    }
}
