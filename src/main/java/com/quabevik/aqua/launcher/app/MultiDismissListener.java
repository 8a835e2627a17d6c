/*
 * Dispatches dialog dismissals to one of three handlers chosen by kind. Kind 0 saves the review
 * dialog's opt-out checkbox and defers the next prompt unless the user opted out. Kind 1 and every
 * other kind re-apply a folder's title to the folder detail view and refresh their app list. The
 * constructor stores a view target and an extra object, and each handler casts these to the types
 * it needs.
 */
package com.quabevik.aqua.launcher.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

import com.quabevik.aqua.launcher.app.view.appdrawer.AllAppsNewView;
import com.quabevik.aqua.launcher.app.view.appdrawer.AllAppsView;
import com.quabevik.aqua.launcher.app.view.folder.FolderDetailView;
import com.quabevik.aqua.launcher.model.Folder;

import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;

import app.quasalio.UltTracker;

public final class MultiDismissListener implements DialogInterface.OnDismissListener {
    // Selects which dismiss handler this instance acts as.
    public final int kind;
    public final Object target;
    public final Object extra;

    public MultiDismissListener(View view, Object extra, int kind) {
        this.kind = kind;
        this.target = view;
        this.extra = extra;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        int kind = this.kind;
        if (kind == 0) {
            CheckBox checkBox = (CheckBox) this.target;
            Context context = (Context) this.extra;
            // The preference is written only when the box is checked, so dismissing with it
            // unchecked never resets an earlier true value.
            if (checkBox.isChecked()) {
                ReviewDialogPrefs.reviewDialogShown.setValue(context, Boolean.valueOf(checkBox.isChecked()));
                UltTracker.logSectionSlk(context, UltConst.PageType.HOMESCREEN, UltConst.Sec.H_RV, UltConst.Slk.DO_NOT_SHOW_AGAIN);
            }
            // Reads the stored flag rather than the checkbox, so an opt-out saved earlier also
            // suppresses the deferral.
            if (!ReviewDialogPrefs.reviewDialogShown.getValue(context).booleanValue()) {
                // Postpones the review prompt by 30 days.
                ReviewDialogPrefs.deferReviewDialog(context, 2592000000L);
                return;
            }
            return;
        }
        if (kind == 1) {
            AllAppsNewView allAppsNewView = (AllAppsNewView) this.target;
            Folder folder = (Folder) this.extra;
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(allAppsNewView, "this$0");
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(folder, "$folder");
            // folderDetailView may be null here, in which case only the list is refreshed.
            FolderDetailView folderDetailView = allAppsNewView.folderDetailView;
            if (folderDetailView != null) {
                folderDetailView.setTitle(folder.getTitle());
            }
            allAppsNewView.refreshList();
            return;
        }
        // Every kind other than 0 and 1 treats target as an AllAppsView, and its folderDetailView
        // is used without a null check.
        AllAppsView allAppsView = (AllAppsView) this.target;
        Folder folder2 = (Folder) this.extra;
        allAppsView.folderDetailView.setTitle(folder2.getTitle());
        allAppsView.onFolderRenamed();
    }
}
