/*
 * Keeps a dependent view enabled exactly while the privacy checkbox is checked, and logs a
 * checkbox click to the tracker only when the box is checked, never when it is unchecked.
 */
package com.quabevik.aqua.launcher.app.fenrevio;

import android.view.View;
import android.widget.CompoundButton;

import kotlin.jvm.internal.Intrinsics;

import jp.co.weltalin.android.ult.UltConst;

import app.quasalio.UltTracker;

public final class PrivacyCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final FenrevioTracker $privacyWarningLogger;
    public final View $this_apply;

    public PrivacyCheckListener(FenrevioTracker fenrevioTracker, View view) {
        this.$privacyWarningLogger = fenrevioTracker;
        this.$this_apply = view;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        FenrevioTracker fenrevioTracker = this.$privacyWarningLogger;
        View view = this.$this_apply;
        Intrinsics.checkParameterIsNotNull(fenrevioTracker, "$privacyWarningLogger");
        if (isChecked) {
            UltTracker.logClickWithDefaults(fenrevioTracker.context, FenrevioTracker.pageType, FenrevioTracker.section, UltConst.Slk.CHECKBOX, null, 16);
        }
        view.setEnabled(isChecked);
    }
}
