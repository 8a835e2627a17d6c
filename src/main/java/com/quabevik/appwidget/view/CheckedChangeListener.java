/*
 * Routes a switch toggle to one of five handlers chosen by kind: move-editor fast stepping, the
 * size editor's ratio lock, the badge setting, the telva-tra quick-tool setting, and a generic
 * settings row. Each handler uses the isChecked value it is given rather than reading the button
 * again. The telva-tra case schedules or cancels a periodic worker through WorkManager by unique
 * name.
 */
package com.quabevik.appwidget.view;

import android.app.NotificationManager;
import android.widget.CompoundButton;

import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import app.ads.AppUtils2;
import app.telvatra.TelvaTraHelper;
import app.settings.row.SwitchItem;
import app.quasalio.UltTracker;

import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;
import com.quabevik.aqua.launcher.app.settings.BadgeSettingsActivity;
import com.quabevik.aqua.launcher.app.settings.TelvaTraSettingsActivity;
import com.quabevik.aqua.launcher.app.settings.SettingsConstants;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

import jp.co.weltalin.android.kisekae.worker.TelvaTraWorker;
import jp.co.weltalin.android.saloon.notification.NotificationId;
import jp.co.weltalin.android.ult.UltConst;

import kotlin.jvm.internal.Intrinsics;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * 0 is move, 1 is size, 2 is badge, 3 is telva-tra, and any other value is a SwitchItem row.
     * target must be the matching owner type.
     */
    public final int kind;
    public final Object target;

    public CheckedChangeListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (this.kind) {
            // Only the flag is stored. The move sub view reads it later.
            case 0:
                ((EditorDetailMoveSubView) this.target).fastStepEnabled = isChecked;
                return;
            case 1:
                EditorDetailSizeSubView editorDetailSizeSubView = (EditorDetailSizeSubView) this.target;
                // Turning the lock off keeps the last aspectRatio stored. It is recalculated only
                // when the lock is turned on again.
                editorDetailSizeSubView.maintainRatio = isChecked;
                if (!isChecked) {
                    return;
                }
                // The ratio is width over height when locking, so 300 by 150 gives 2.0. A zero
                // height stores 0 instead of Infinity or NaN from a float division.
                float height = editorDetailSizeSubView.height;
                if (height != 0.0f) {
                    editorDetailSizeSubView.aspectRatio = editorDetailSizeSubView.width / height;
                    return;
                } else {
                    editorDetailSizeSubView.aspectRatio = 0.0f;
                    return;
                }
            case 2:
                BadgeSettingsActivity this$0 = (BadgeSettingsActivity) this.target;
                Objects.requireNonNull(this$0);
                // Logs ON or OFF under the badge event and then refreshes the list so the rows
                // show the new state.
                UltTracker.logEventSlk(this$0, SettingsConstants.INSTANCE.getSettingsPageType(), UltConst.EventName.BADGE, UltConst.Key.SET, isChecked ? UltConst.Slk.ON : UltConst.Slk.OFF);
                this$0.refreshAdapter();
                return;
            case 3:
                TelvaTraSettingsActivity this$02 = (TelvaTraSettingsActivity) this.target;
                Intrinsics.checkNotNullParameter(this$02, "this$0");
                // The list is refreshed before any notification or scheduling work, in both the on
                // and off paths.
                this$02.refreshAdapter();
                // Switching on always shows the notification. The hourly worker is scheduled only
                // when the telvaTraEnable preference reads true.
                if (isChecked) {
                    TelvaTraHelper.showTelvaTraNotification(this$02);
                    if (LauncherPrefsKeys.telvaTraEnable.getValue(this$02).booleanValue()) {
                        // Runs every hour with no constraints.
                        WorkRequest build = new PeriodicWorkRequest.Builder(TelvaTraWorker.class, 1L, TimeUnit.HOURS).setConstraints(new Constraints.Builder().build()).build();
                        Intrinsics.checkNotNullExpressionValue(build, "Builder(\n               …uilder().build()).build()");
                        // REPLACE under the unique name means that turning the switch on again
                        // swaps out the existing schedule instead of adding a second worker.
                        WorkManager.getInstance(this$02).enqueueUniquePeriodicWork("telvatra_worker", ExistingPeriodicWorkPolicy.REPLACE, (PeriodicWorkRequest) build);
                        return;
                    }
                    return;
                }
                // Turning off cancels the quick-tool notification when the notification service
                // resolves, and then cancels the worker. The name must match the one used when
                // scheduling.
                Object systemService = this$02.getSystemService("notification");
                NotificationManager notificationManager = systemService instanceof NotificationManager ? (NotificationManager) systemService : null;
                if (notificationManager != null) {
                    notificationManager.cancel(NotificationId.QUICK_TOOL.getId());
                }
                WorkManager.getInstance(this$02).cancelUniqueWork("telvatra_worker");
                return;
            default:
                SwitchItem this$03 = (SwitchItem) this.target;
                Intrinsics.checkNotNullParameter(this$03, "this$0");
                // Haptic feedback is given only when a button is passed in. The row's state and
                // handler are updated in either case.
                if (compoundButton != null) {
                    AppUtils2.hapticClick(compoundButton);
                }
                // The row's checked state is set before its own onCheckedChanged runs, so the
                // handler sees the updated state.
                this$03.setChecked(isChecked);
                this$03.onCheckedChanged(compoundButton, isChecked);
                return;
        }
    }
}
