/*
 * Handles a choice from the balloon popup menu of AllAppsNewView, acting on whatever item
 * view.menuItem holds when the choice is made. onSelect reads that item and casts the chosen id to
 * MenuItem. It then opens the system app details, uninstalls, hides the app, renames a folder or
 * unfolds it. When the id is not a MenuItem, it treats the id as an app shortcut to launch. The
 * app-info, uninstall and hide branches also record a click through UltTracker, and the popup
 * lifecycle callbacks do nothing.
 */
package com.quabevik.aqua.launcher.app.view.appdrawer

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.LauncherApps
import android.net.Uri
import android.os.Process
import android.provider.Settings
import app.popup.BalloonPopupMenu
import app.quasalio.UltTracker
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.infobadge.ContainerType
import com.quabevik.aqua.launcher.model.ApplicationItem
import com.quabevik.aqua.launcher.model.Folder
import jp.co.weltalin.android.ult.UltConst
import logging.ErrorLogger

class AddMenuListener(
    val view: AllAppsNewView,
    val context: Context
) : BalloonPopupMenu.ItemSelectListener {

    override fun onSelect(id: Any) {
        val app = view.menuItem as? ApplicationItem
        // Empty when the menu target is not an ApplicationItem or has no component, so APP_INFO
        // and the shortcut branch then run with an empty package name.
        val packageName = app?.let {
            it.componentName?.packageName ?: ""
        } ?: ""
        // Null when id is not a MenuItem, which sends control to the else branch.
        val item = id as? MenuItem
        when (item) {
            MenuItem.APP_INFO -> {
                val uri = Uri.fromParts("package", packageName, null)
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri)
                view.context.startActivity(intent)
                UltTracker.logClickWithDefaults(
                    view.context, UltConst.PageType.APPDRAWER,
                    UltConst.Sec.A_L_P_M,
                    UltConst.Slk.APP_INFO
                )
            }
            MenuItem.UNINSTALL -> {
                // app may be null here; it is passed on unchanged.
                LauncherApplication.getAppRuntime()
                    .uninstall(app, null)
                UltTracker.logClickWithDefaults(
                    view.context,
                    UltConst.PageType.APPDRAWER,
                    UltConst.Sec.A_L_P_M,
                    UltConst.Slk.UNINSTALL
                )
            }
            MenuItem.HIDE_APP -> {
                // The steps run in this order: the badge registry gets the container type while
                // the app still has its parent, and then the app is detached and handed to the
                // view model. It is then saved with only its order and containerId fields, and
                // last it is removed from the list view.
                app?.let { app ->
                    LauncherApplication.getAppRuntime().containerBadgeRegistry?.onItemUpdated(ContainerType.getItemContainerType(app), app)
                    app.parent.removeChild(app)
                    view.viewModel?.addApp(app)
                    LauncherApplication.getAppRuntime().itemDao
                        .save(app, "order", "containerId")
                    view.allAppsView?.removeItem(app)
                }
                UltTracker.logClickWithDefaults(
                    view.context, UltConst.PageType.APPDRAWER,
                    UltConst.Sec.A_L_P_M,
                    UltConst.Slk.HIDDEN_APPS
                )
            }
            MenuItem.RENAME -> {
                val folder = view.menuItem as? Folder
                folder?.let {
                    view.showFolderRenameDialog(it)
                }

            }
            MenuItem.UNFOLD -> {
                val folder = view.menuItem as? Folder
                folder?.let {
                    // newItems is seeded with the folder's children, and animationBaseCount is set
                    // to their count, before the folder is dissolved and the list refreshed; a
                    // folder of 3 apps gives animationBaseCount 3.
                    val adapter = view.allAppsView?.adapter as? AppsRecyclerAdapter
                    adapter?.let {
                        it.newItems.clear()
                        it.newItems.addAll(folder.allChild)
                        it.animationBaseCount = it.newItems.size
                    }
                    view.viewModel?.dissolveFolder(
                        view.context, folder, true
                    )
                    view.viewModel?.markLoadComplete()
                    view.refreshList()
                }
            }
            else -> {
                // Any id that is not a MenuItem is used, via toString, as a shortcut id in the
                // selected app's package for the current user. This branch uses the constructor
                // context rather than view.context, only ActivityNotFoundException is caught, and
                // nothing happens if the service is unavailable.
                try {
                    val launcherApps =
                        context.getSystemService(Context.LAUNCHER_APPS_SERVICE)
                                as? LauncherApps
                    launcherApps?.let { it ->
                        it.startShortcut(
                            packageName,
                            id.toString(),
                            null,
                            null,
                            Process.myUserHandle()
                        )
                    }
                } catch (e: ActivityNotFoundException) {
                    ErrorLogger.log(e)
                }
            }
        }
    }

    override fun onShow() {

    }

    override fun onDismissing(selected: Boolean) {

    }

    override fun onDismissStart() {

    }

    override fun onDismiss() {

    }
}
