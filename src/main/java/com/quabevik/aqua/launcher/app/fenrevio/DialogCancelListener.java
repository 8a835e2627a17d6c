/*
 * Reacts to a dialog being cancelled with one of six actions, chosen by the integer kind. The
 * target is cast to the type that kind expects. The actions are: dismiss a download task's
 * progress dialog and cancel the task; set an AtomicBoolean; cancel a SequentialWorkExecuter;
 * forward to another cancel listener; clear an AllAppsView's selected sort area; or invoke a
 * Kotlin Function0.
 */
package com.quabevik.aqua.launcher.app.fenrevio;

import android.content.DialogInterface;

import app.cache.DialogUtils;
import app.cache.SequentialWorkExecuter;

import com.quabevik.aqua.launcher.app.view.appdrawer.AllAppsView;

import java.util.concurrent.atomic.AtomicBoolean;

public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    /**
     * Fixes both the branch in onCancel and the type target must have; a mismatch only shows as a
     * ClassCastException when the dialog is cancelled, and every kind other than 0 to 4 treats
     * target as a Function0.
     */
    public final int kind;
    public final Object target;

    public DialogCancelListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        switch (this.kind) {
            case 0:
                FenrevioDownloadTask task = (FenrevioDownloadTask) this.target;
                // The progress dialog is dismissed before the task is cancelled, so it closes even
                // if cancel throws.
                DialogUtils.dismissDialog(task.progressDialog);
                task.cancel(true);
                return;
            case 1:
                AtomicBoolean canceled = (AtomicBoolean) this.target;
                canceled.set(true);
                return;
            case 2:
                SequentialWorkExecuter sequentialWorker = (SequentialWorkExecuter) this.target;
                sequentialWorker.cancel();
                return;
            case 3:
                DialogInterface.OnCancelListener onCancelListener = (DialogInterface.OnCancelListener) this.target;
                // Only kind 3 tolerates a null target; every other kind would throw
                // NullPointerException on its first use of it.
                if (onCancelListener != null) {
                    onCancelListener.onCancel(dialogInterface);
                    return;
                }
                return;
            case 4:
                AllAppsView allAppsView = (AllAppsView) this.target;
                // Cancelling the sort-area dialog drops the area chosen in it.
                allAppsView.selectedSortArea = null;
                return;
            default:
                kotlin.jvm.functions.Function0<?> action = (kotlin.jvm.functions.Function0<?>) this.target;
                action.invoke();
                return;
        }
    }
}
