/*
 * Logs which icon source the user picks in a download dialog's radio group. The WP_ICON button
 * logs WP_ICON, the R.id.all button logs ALL, and any other checked id logs nothing.
 */
package com.quabevik.aqua.launcher.app.fenrevio;

import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatRadioButton;

import app.quasalio.DownloadDialogLog;
import app.quasalio.UltTracker;

import com.quabevik.aqua.launcher.buzzhome.R;

import jp.co.weltalin.android.ult.UltConst;

public final class IconSourceCheckListener implements RadioGroup.OnCheckedChangeListener {
    public final AppCompatRadioButton wpIconButton;
    public final DownloadDialogLog logger;

    @Override // android.widget.RadioGroup.OnCheckedChangeListener
    public final void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        AppCompatRadioButton wpIconButton = this.wpIconButton;
        DownloadDialogLog logger = this.logger;
        // The button is matched by its runtime id and is tested before R.id.all, so if both ids
        // were equal, WP_ICON would be logged.
        if (checkedId == wpIconButton.getId()) {
            UltTracker.logClickWithDefaults(logger.context, DownloadDialogLog.pageType, logger.sec, UltConst.Slk.WP_ICON, null, 16);
        } else if (checkedId == R.id.all) {
            UltTracker.logClickWithDefaults(logger.context, DownloadDialogLog.pageType, logger.sec, UltConst.Slk.ALL, null, 16);
        }
    }

    public IconSourceCheckListener(AppCompatRadioButton appCompatRadioButton, DownloadDialogLog downloadDialogLog) {
        this.wpIconButton = appCompatRadioButton;
        this.logger = downloadDialogLog;
    }
}
