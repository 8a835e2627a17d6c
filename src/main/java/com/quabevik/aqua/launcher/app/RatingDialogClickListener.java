package com.quabevik.aqua.launcher.app;

import android.content.Context;
import android.view.View;

import app.dialog.TrackingDialog;
import app.cache.DialogUtils;
import app.ads.LauncherIntents;
import app.quasalio.UltTracker;

import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;
import jp.co.weltalin.android.ult.UltConst;

/**
 * Handles the rating dialog's three buttons. The clicked view is matched by identity, and clicks
 * on any other view do nothing.
 */
public final class RatingDialogClickListener implements View.OnClickListener {
    public final View cancelButton;
    public final Context context;
    public final TrackingDialog dialog;
    public final View playStoreButton;
    public final View reportButton;

    public RatingDialogClickListener(View view, Context context2, TrackingDialog trackingDialog, View view2, View view3) {
        this.playStoreButton = view;
        this.context = context2;
        this.dialog = trackingDialog;
        this.reportButton = view2;
        this.cancelButton = view3;
    }

    @Override
    public final void onClick(View view) {
        Object obj = this.playStoreButton;
        Context context2 = this.context;
        TrackingDialog trackingDialog = this.dialog;
        View view2 = this.reportButton;
        View view3 = this.cancelButton;
        if (view == obj) {
            UltTracker.logSectionSlk(context2, UltConst.PageType.HOMESCREEN, UltConst.Sec.H_RV, UltConst.Slk.PLAYSTORE);
            LauncherApplication.getInstance().openMarketPageDefault(context2.getPackageName());
            // This stores the same flag that the review dismiss handler reads, so that handler
            // will not defer the prompt again.
            ReviewDialogPrefs.reviewDialogShown.setValue(context2, Boolean.TRUE);
            DialogUtils.dismissDialog(trackingDialog);
        } else if (view == view2) {
            UltTracker.logSectionSlk(context2, UltConst.PageType.HOMESCREEN, UltConst.Sec.H_RV, UltConst.Slk.IKENDAMA);
            // The feedback path leaves the shown flag unchanged.
            LauncherIntents.openUrl(context2, "https://support.example/form/feedback");
            DialogUtils.dismissDialog(trackingDialog);
        } else if (view == view3) {
            // Cancel uses cancel() rather than DialogUtils.dismissDialog. It logs nothing and
            // leaves the flag untouched.
            trackingDialog.cancel();
        }
    }
}
