/*
 * Settings screen for local backups. onCreate wires the backup button to
 * BackupSettingsClickListener and then calls reloadBackups, which shows the progress bar, hides
 * the list and hands a new empty list to a task run by AsyncTaskExecutor. Page-view tracking
 * starts in onCreate and its sender is cleared in onDestroy.
 */
package com.quabevik.aqua.launcher.app.settings;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.quabevik.aqua.launcher.buzzhome.R;
import com.quabevik.common.util.AsyncTaskExecutor;

import java.util.ArrayList;

import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.ual.ScreenName;
import app.quasalio.UltTracker;

public class BackupSettingsActivity extends SettingsListActivity {
    public static final int DEFAULT_POSITION = 0;
    public Handler handler;
    public View backupButton;

    /**
     * Can be called again to refresh; each call makes a fresh empty list, so results from earlier
     * calls are not carried over.
     */
    public final void reloadBackups() {
        ArrayList backupItems = new ArrayList<>();
        // The list is INVISIBLE, so it keeps its layout space while
        // loading.
        getLoadingProgressBar().setVisibility(View.VISIBLE);
        getListView().setVisibility(View.INVISIBLE);
        // Backups are collected off the UI thread.
        AsyncTaskExecutor.execute(new androidx.room.t_2(this, backupItems, 6));
    }

    @Override
    public int getLayoutId() {
        return R.layout.backup_activity_main;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Created on the UI thread, so it is bound to the main looper.
        this.handler = new Handler();
        UltTracker.logViewForType(this, UltConst.PageType.LOCAL_BACKUP);
        this.backupButton = findViewById(R.id.backup_button);
        this.backupButton.setOnClickListener(new BackupSettingsClickListener(this, 0));
        reloadBackups();
        ScreenName.BACKUP.sendLog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with logViewForType in onCreate for the same page type.
        UltTracker.clearSender(UltConst.PageType.LOCAL_BACKUP);
    }
}
