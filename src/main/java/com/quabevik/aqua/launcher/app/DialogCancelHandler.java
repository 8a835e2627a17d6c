/*
 * Routes one dialog-cancel callback to one of four targets chosen by kind, casting target to the
 * matching type; a wrong pairing throws ClassCastException at cancel time.
 */
package com.quabevik.aqua.launcher.app;

import android.content.Context;
import android.content.DialogInterface;

import com.quabevik.aqua.launcher.app.view.DesktopView;
import com.quabevik.aqua.launcher.app.view.appdrawer.AllAppsView;
import com.quabevik.aqua.launcher.permission.PermissionActivity;

import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import app.quasalio.UltTracker;

public final class DialogCancelHandler implements DialogInterface.OnCancelListener {
    public final int kind;
    public final Object target;

    public DialogCancelHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        switch (kind) {
            case 0:
                UltTracker.logSectionSlk((Context) target, UltConst.PageType.HOMESCREEN, UltConst.Sec.H_RV, UltConst.Slk.CANCEL);
                return;
            case 1:
                {
                    DesktopView dv = (DesktopView) target;
                    // The drag is ended before the folder flag and pending dialog are cleared, so
                    // the view leaves the cancel with no drag in progress and no dialog recorded.
                    dv.dragController.endDrag();
                    dv.folderDialogShowing = false;
                    UltTracker.logEventSingle(dv.getContext(), UltConst.PageType.HOMESCREEN, UltConst.EventName.HOMESCREEN_FOLDER, UltConst.Key.H_FOLDER.getValue(), UltConst.Slk.CANCEL.getValue());
                    dv.pendingDialog = null;
                    return;
                }
            case 2:
                ((AllAppsView) target).loadingDialog = null;
                return;
            default:
                ((PermissionActivity) target).sendPermissionResult(false);
                return;
        }
    }
}
