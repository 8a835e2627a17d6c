/*
 * Click handler for the upload form panel. One kind appends a fixed hashtag to the form. The other
 * logs a check-button click, advances the form a step and closes its privacy warning dialog.
 */
package com.quabevik.aqua.launcher.app.fenrevio;

import android.view.View;

import app.quasalio.UltTracker;
import kotlin.jvm.internal.Intrinsics;

import jp.co.weltalin.android.ult.UltConst;

/**
 * status picks the handler and fixes the type of arg: 0 means a hashtag String, 1 a
 * FenrevioTracker. Only the two constructors set them consistently.
 */
public final class FormClickListener implements View.OnClickListener {
    public final int status;
    public final Object arg;
    public final FenrevioUploadFormPanel panel;

    @Override
    public final void onClick(View view) {
        switch (this.status) {
            case 0:
                this.panel.appendHashtag((String) this.arg);
                return;
            default:
                FenrevioTracker manager = (FenrevioTracker) this.arg;
                FenrevioUploadFormPanel fenrevioUploadFormPanel = this.panel;
                // These checks throw NullPointerException if either the tracker or the panel is
                // null.
                Intrinsics.checkNotNullParameter(manager, "$privacyWarningLogger");
                Intrinsics.checkNotNullParameter(fenrevioUploadFormPanel, "this$0");
                // The click is logged before advanceStep, so it is recorded even if a later call
                // throws.
                UltTracker.logClickWithDefaults(manager.context, FenrevioTracker.pageType, FenrevioTracker.section, UltConst.Slk.CHECKBTN, null, 16);
                fenrevioUploadFormPanel.advanceStep();
                // dialogManager is a late-initialised property; if it was never set, the Kotlin
                // uninitialised-property exception is thrown and the dialog is not dismissed.
                if (fenrevioUploadFormPanel.dialogManager != null) {
                    app.cache.DialogUtils.dismissDialog(fenrevioUploadFormPanel.getPrivacyWarningDialog());
                    return;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("dialogManager");
                    throw null;
                }
        }
    }

    public FormClickListener(FenrevioTracker manager, FenrevioUploadFormPanel panel) {
        this.status = 1;
        this.arg = manager;
        this.panel = panel;
    }

    public FormClickListener(FenrevioUploadFormPanel panel, String hashtag) {
        this.status = 0;
        this.panel = panel;
        this.arg = hashtag;
    }
}
