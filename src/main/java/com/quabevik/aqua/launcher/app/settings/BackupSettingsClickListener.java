/*
 * Handles two buttons on the local backup screen, chosen by the action code given at construction.
 * Code 0 logs an upload event and opens a deep-link VIEW intent to the upload gallery. Any other
 * code launches this app's own home activity with a flag asking for the previous item list, then
 * logs a section tap.
 */
package com.quabevik.aqua.launcher.app.settings;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import app.util.LauncherUtils;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import app.quasalio.UltTracker;

public final class BackupSettingsClickListener implements View.OnClickListener {

    public final int action;

    public final BackupSettingsActivity activity;

    public BackupSettingsClickListener(BackupSettingsActivity backupSettingsActivity, int action) {
        this.action = action;
        this.activity = backupSettingsActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Only 0 is matched; every other value, including negatives, takes the default branch.
        switch (this.action) {
            case 0: {
                BackupSettingsActivity activity = this.activity;
                UltTracker.logEventSlk(view.getContext(), UltConst.PageType.LOCAL_BACKUP, UltConst.EventName.LOCAL_BACKUP, UltConst.Key.ACTION, UltConst.Slk.UPLOAD);
                Uri uri = Uri.parse("aqua://launcher/preview/upload-gallery");
                // If no activity handles this URI, startActivity throws ActivityNotFoundException,
                // and it is not caught here.
                activity.startActivity(new Intent("android.intent.action.VIEW", uri));
                return;
            }
            default: {
                BackupSettingsActivity activity = this.activity;
                // Return to the home screen and show the previous item list there
                LauncherUtils.startIntent(activity, new Intent("android.intent.action.MAIN").addCategory("android.intent.category.HOME").setPackage(activity.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED).putExtra("extra_SHOW_PREVIOUS_ITEM_LIST", true), false, null);
                UltTracker.logSectionSlk(activity, UltConst.PageType.LOCAL_BACKUP, UltConst.Sec.LOCAL_BACKUP, UltConst.Slk.APP);
                return;
            }
        }
    }
}
