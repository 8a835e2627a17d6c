/*
 * Receives the outcome of restoring a previous home layout for the backup screen. On success it
 * reloads the backup list, shows a completion message anchored to the backup button, and
 * broadcasts the latest-id intent. On failure it shows a short toast instead.
 */
package com.quabevik.aqua.launcher.app.settings;

import android.widget.Toast;

import com.quabevik.aqua.launcher.app.fenrevio.previous.PreviousFenrevioController;
import com.quabevik.aqua.launcher.buzzhome.R;

import jp.co.weltalin.android.saloon.util.LatestFenrevioIdBroadcastIntentCreator;
import ui.ToastUtils;

public final class BackupSettingsRestoreCallback implements PreviousFenrevioController.HomeRestoreCallbackApi {

    public final BackupSettingsActivity activity;

    public BackupSettingsRestoreCallback(BackupSettingsActivity backupSettingsActivity) {
        this.activity = backupSettingsActivity;
    }

    @Override // com.quabevik.aqua.launcher.app.fenrevio.previous.PreviousFenrevioController.HomeRestoreCallbackApi
    public final void onResult(boolean success) {
        BackupSettingsActivity activity = this.activity;
        if (success) {
            // The list is reloaded before the message so the screen reflects the restored state.
            activity.reloadBackups();
            ToastUtils.showMessage(activity.backupButton, R.string.fenrevio_import_complete);
            activity.sendBroadcast(LatestFenrevioIdBroadcastIntentCreator.INSTANCE.createIntent());
            return;
        }
        Toast.makeText(activity, R.string.failed_restore_previous_fenrevio, Toast.LENGTH_SHORT).show();
    }
}
