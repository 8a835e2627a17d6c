/*
 * Handles clicks for the rating dialog's three buttons by comparing the clicked view with each
 * stored button by identity. The store button logs, opens the market page for this app's package,
 * records the review as shown and dismisses. The report button logs, opens a feedback form and
 * dismisses, while cancel cancels the dialog. A click on any other view does nothing.
 */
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

public final class RatingDialogClickListener implements View.OnClickListener {
    public final View cancelButton;
    public final Context context;
    public final TrackingDialog dialog;
    public final View playStoreButton;
    public final View reportButton;

    public RatingDialogClickListener(View playStoreButton, Context context, TrackingDialog dialog, View reportButton, View cancelButton) {
        this.playStoreButton = playStoreButton;
        this.context = context;
        this.dialog = dialog;
        this.reportButton = reportButton;
        this.cancelButton = cancelButton;
    }

    @Override
    public final void onClick(View view) {
        Object playStoreButton = this.playStoreButton;
        Context context = this.context;
        TrackingDialog dialog = this.dialog;
        View reportButton = this.reportButton;
        View cancelButton = this.cancelButton;
        if (view == playStoreButton) {
            UltTracker.logSectionSlk(context, UltConst.PageType.HOMESCREEN, UltConst.Sec.H_RV, UltConst.Slk.PLAYSTORE);
            LauncherApplication.getInstance().openMarketPageDefault(context.getPackageName());
            // Sets reviewDialogShown to true, the same flag the dismiss handler reads before
            // deferring the next prompt; the report path leaves it unchanged.
            ReviewDialogPrefs.reviewDialogShown.setValue(context, Boolean.TRUE);
            DialogUtils.dismissDialog(dialog);
        } else if (view == reportButton) {
            UltTracker.logSectionSlk(context, UltConst.PageType.HOMESCREEN, UltConst.Sec.H_RV, UltConst.Slk.IKENDAMA);
            LauncherIntents.openUrl(context, "https://support.example/form/feedback");
            DialogUtils.dismissDialog(dialog);
        } else if (view == cancelButton) {
            dialog.cancel();
        }
    }
}
