/*
 * Runs one home-screen job against the held activity, with all state read or written through that
 * activity's fields. Mode 1 is the only stateful path. It keeps the activity's cached fenrevio
 * record in step with the DAO: it loads it when empty, logs a retention event at most once per
 * day, and records each check time. Past 30 days since download it instead writes the untracked
 * marker and drops the cache. Other modes just call into the activity or its pending shortcut
 * installer.
 */
package com.quabevik.aqua.launcher.app;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.view.ViewGroup;

import com.quabevik.aqua.launcher.app.view.WorkspaceView;
import com.quabevik.aqua.launcher.model.FenrevioData;
import com.quabevik.aqua.launcher.model.dao.DownloadFenrevioIdDao;

import java.util.concurrent.TimeUnit;

import app.quasalio.UltTracker;
import jp.co.weltalin.android.kisekae.appwidget.AllWidgetActivity;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import kotlin.jvm.internal.Intrinsics;
import app.cache.SequentialWorkExecuter;

/**
 * Mode selects the task: 0 opens the widget list, 1 records fenrevio retention, 2 refreshes the
 * system-bar layout, and any other value may start the pending shortcut installer.
 */
public final class HomeTask implements Runnable {
    public final int mode;

    public final HomeActivity activity;

    public HomeTask(HomeActivity homeActivity, int mode) {
        this.mode = mode;
        this.activity = homeActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.mode) {
            case 0:
                Activity homeActivity = this.activity;
                Intrinsics.checkNotNullParameter(homeActivity, "this$0");
                homeActivity.startActivity(new Intent(homeActivity, AllWidgetActivity.class));
                return;
            case 1:
                HomeActivity homeActivity2 = this.activity;
                Intrinsics.checkNotNullParameter(homeActivity2, "this$0");
                Long l = null;
                // The latest downloaded fenrevio is loaded lazily and cached on the activity. If
                // the lookup returns null, nothing is logged.
                if (homeActivity2.fenrevioData == null) {
                    homeActivity2.fenrevioData = LauncherApplication.HomeSettingsHelper.requireInstance().getDownloadFenrevioIdDao().findLatestFenrevioData();
                }
                if (homeActivity2.fenrevioData != null) {
                    long currentTimeMillis = System.currentTimeMillis();
                    FenrevioData fenrevioData = homeActivity2.fenrevioData;
                    // a last check time of -1 marks a fenrevio that is no longer tracked
                    if (fenrevioData == null || fenrevioData.getLastCheckTime() != -1L) {
                        FenrevioData fenrevioData2 = homeActivity2.fenrevioData;
                        // Runs only when at least one day (86400000 ms) has passed since the last
                        // check time. A null cache counts as a last check time of 0.
                        if ((fenrevioData2 != null ? fenrevioData2.getLastCheckTime() : 0L) + 86400000L < currentTimeMillis) {
                            TimeUnit timeUnit = TimeUnit.MILLISECONDS;
                            FenrevioData downloadedData = homeActivity2.fenrevioData;
                            // Days are counted from the download time, not the last check, and
                            // toDays truncates. For example, 47 hours gives 1, and 31 days plus an
                            // hour gives 31, which passes the 30-day limit below.
                            long days = timeUnit.toDays(currentTimeMillis - (downloadedData != null ? downloadedData.getDownloadTime() : 0L));
                            // Past 30 days the fenrevio is marked untracked with -1 and the cache
                            // is cleared, so a later run reloads from the DAO.
                            if (days > 30) {
                                DownloadFenrevioIdDao downloadFenrevioIdDao = LauncherApplication.HomeSettingsHelper.requireInstance().getDownloadFenrevioIdDao();
                                FenrevioData fenrevioData3 = homeActivity2.fenrevioData;
                                // Writing -1 as the last check time sets the marker tested above,
                                // so if the DAO returns this record again it is skipped without
                                // logging.
                                downloadFenrevioIdDao.updateLastCheckTime(fenrevioData3 != null ? fenrevioData3.getFenrevioId() : -1L, -1L);
                                homeActivity2.fenrevioData = null;
                                return;
                            }
                            StringBuilder sb = new StringBuilder();
                            FenrevioData fenrevioData4 = homeActivity2.fenrevioData;
                            if (fenrevioData4 != null) {
                                l = Long.valueOf(fenrevioData4.getFenrevioId());
                            }
                            // The event value is "<fenrevioId>_<days>", for example "123_5".
                            sb.append(l);
                            sb.append('_');
                            sb.append(days);
                            UltTracker.logEventKey(homeActivity2, UltConst.PageType.HOMESCREEN, UltConst.EventName.FENREVIO_RETENTION, UltConst.Key.H_RTT, sb.toString());
                            // The event is already logged when this runs. If the database is
                            // locked, the exception goes to a_2 and the old check time stays, so a
                            // later run past the one-day gate can log again.
                            try {
                                DownloadFenrevioIdDao downloadFenrevioIdDao2 = LauncherApplication.HomeSettingsHelper.requireInstance().getDownloadFenrevioIdDao();
                                FenrevioData fenrevioData5 = homeActivity2.fenrevioData;
                                downloadFenrevioIdDao2.updateLastCheckTime(fenrevioData5 != null ? fenrevioData5.getFenrevioId() : -1L, System.currentTimeMillis());
                            } catch (SQLiteDatabaseLockedException e2) {
                                com.quabevik.aqua.launcher.app.shrunk.a_2.logNonFatal(e2);
                            }
                            // Reloading after the write refreshes the cached last check time,
                            // which the one-day gate reads on the next run.
                            homeActivity2.fenrevioData = LauncherApplication.HomeSettingsHelper.requireInstance().getDownloadFenrevioIdDao().findLatestFenrevioData();
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 2:
                HomeActivity homeActivity3 = this.activity;
                Intrinsics.checkNotNullParameter(homeActivity3, "this$0");
                // The bar layout is refreshed on every mode 2 run, while the desktop redraw and
                // background colour update follow only while the app drawer is open.
                homeActivity3.updateSystemBarsLayout();
                if (homeActivity3.isAppDrawerOpen()) {
                    WorkspaceView workspaceView = homeActivity3.workspaceView;
                    if (workspaceView != null) {
                        // Both the workspace and its desktop view may be null; either one skips
                        // only the invalidate, not the colour update.
                        ViewGroup desktopView = workspaceView.getDesktopView();
                        if (desktopView != null) {
                            desktopView.invalidate();
                        }
                    }
                    homeActivity3.updateBackgroundColor();
                    return;
                }
                return;
            default:
                HomeActivity homeActivity4 = this.activity;
                Intrinsics.checkNotNullParameter(homeActivity4, "this$0");
                // Both conditions are read up front, but the pending flag below is set whether or
                // not they hold; only the restart depends on canStart.
                boolean canStart = homeActivity4.canShowReviewDialog() && homeActivity4.hasWorkspace;
                PendingShortcutInstaller pendingShortcutInstaller = homeActivity4.dialogController;
                if (pendingShortcutInstaller != null) {
                    pendingShortcutInstaller.setHasPendingData(true);
                    if (canStart) {
                        // An existing load task is cancelled and its reference cleared before
                        // start() is called.
                        SequentialWorkExecuter pendingTask = pendingShortcutInstaller.getLoadTask();
                        if (pendingTask != null) {
                            pendingTask.cancel();
                            pendingShortcutInstaller.setLoadTask(null);
                        }
                        pendingShortcutInstaller.start();
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
