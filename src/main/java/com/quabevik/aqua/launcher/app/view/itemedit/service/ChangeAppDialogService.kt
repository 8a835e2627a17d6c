/*
 * Opens the edit dialog that lets the user change the app behind a workspace item. It builds an
 * AddEditDialog and two empty AppEntryGroup objects, gives both groups to the dialog at once, and
 * queues the dialog with the activity's dialog manager. Async callbacks fill the groups later.
 * AppKindResolver fills the first group through SortingServiceCallback, and its completion starts
 * RecommendedAppsLoader for the second group. ItemReplacer applies the chosen replacement and
 * receives onChanged.
 */
package com.quabevik.aqua.launcher.app.view.itemedit.service

import android.content.ComponentName
import android.view.View
import apps.loader.AppEntryGroup
import apps.loader.AppKindResolver
import apps.loader.RecommendedAppsLoader
import com.quabevik.aqua.launcher.app.HomeActivity
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.view.WorkspaceView
import com.quabevik.aqua.launcher.app.view.addeditview.AddEditDialog
import com.quabevik.aqua.launcher.model.AbsItem
import com.quabevik.aqua.launcher.model.AllApps
import com.quabevik.aqua.launcher.model.ShortcutItem

object ChangeAppDialogService {

    fun showDialog(
        item: AbsItem,
        itemView: View,
        onChanged: (() -> Unit)?
    ) {
        val ws: WorkspaceView? = LauncherApplication.AppRuntime.requireInstance().workspaceView
        val activity: HomeActivity = LauncherApplication.AppRuntime.requireInstance().homeActivity
        val allApps: AllApps = LauncherApplication.AppRuntime.requireInstance().allApps

        val dialog = AddEditDialog(activity, activity, allApps, item)

        val localState = AppEntryGroup()
        val serviceState = AppEntryGroup()

        // Only a ShortcutItem supplies a kind and a component; for any other item both stay null
        // and are passed on that way.
        var appKind: String? = null
        var appSortingName: ComponentName? = null
        if (item is ShortcutItem) {
            appKind = item.applicationData?.appKind
            appSortingName = item.componentName
        }

        // Without a workspace view, nothing is resolved and no dialog is shown, even though the
        // dialog object already exists.
        if (ws == null) return
        val context = ws.context

        AppKindResolver(
            context,
            appSortingName,
            appKind,
            SortingServiceCallback(localState) {
                val context = ws.context
                val iconSize = context.resources.getDimensionPixelSize(android.R.dimen.app_icon_size)


                // Runs only after the first group has been sorted and filled. serviceState is
                // passed first, so inside ServiceSyncCallback the field named localState is this
                // dialog's second group.
                RecommendedAppsLoader(
                    appKind, appSortingName, iconSize,
                    ServiceSyncCallback(serviceState, localState)
                ).loadRecommendedApps()
            }
        ).resolveAsync()

        // The dialog keeps references to the same group objects that the callbacks fill, so their
        // contents can change after the dialog is queued.
        dialog.apply {
            firstState = localState
            secondState = serviceState
            hasLoaded = true
            itemCallback = ItemReplacer(item, ws, itemView, onChanged)
        }


        activity.dialogManager?.addDialog(dialog)
    }
}
