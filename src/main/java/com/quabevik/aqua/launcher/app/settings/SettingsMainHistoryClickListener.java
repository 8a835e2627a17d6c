/*
 * Routes three taps on the main settings screen by caseIndex, logging each with sendClickLog
 * first. Index 0 opens FenrevioTimelineActivity, 1 opens the system settings screen, and any other
 * value opens the system screen for choosing the default home app. The first two launch through
 * SystemUtil.startActivitySafely; the last calls startActivity directly inside its own try block.
 */
package com.quabevik.aqua.launcher.app.settings;

import android.content.Intent;
import android.view.View;

import com.quabevik.aqua.launcher.app.DeviceChecks;
import com.quabevik.aqua.launcher.app.homepacktimeline.FenrevioTimelineActivity;

import jp.co.weltalin.android.ult.UltConst;

import logging.ErrorLogger;
import app.login.LoginUtils;
import app.cache.SystemUtil;

public final class SettingsMainHistoryClickListener implements View.OnClickListener {
    public final int caseIndex;
    public final SettingsMainActivity activity;

    public SettingsMainHistoryClickListener(SettingsMainActivity activity, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.caseIndex) {
            case 0:
                SettingsMainActivity settingsMainActivity = this.activity;
                settingsMainActivity.sendClickLog(UltConst.Slk.HISTORY);
                SystemUtil.startActivitySafely(settingsMainActivity, new Intent(settingsMainActivity, FenrevioTimelineActivity.class), view);
                return;
            case 1:
                SettingsMainActivity settingsMainActivity2 = this.activity;
                settingsMainActivity2.sendClickLog(UltConst.Slk.SYSTEM_SETTINGS);
                SystemUtil.startActivitySafely(settingsMainActivity2, new Intent("android.settings.SETTINGS"), view);
                return;
            default:
                SettingsMainActivity settingsMainActivity3 = this.activity;
                settingsMainActivity3.sendClickLog(UltConst.Slk.SETTING_DEFAULT_HOME);
                try {
                    // On devices where the DeviceChecks test returns true, LoginUtils builds the
                    // intent in place of the standard HOME_SETTINGS action. Any failure to start,
                    // such as no activity matching the intent, is logged, and the tap has no
                    // further effect.
                    settingsMainActivity3.startActivity(DeviceChecks.INSTANCE.isHuawei() ? LoginUtils.createHomeSettingsIntent(settingsMainActivity3) : new Intent("android.settings.HOME_SETTINGS"));
                } catch (Exception e) {
                    ErrorLogger.logError(e);
                }
                return;
        }
    }
}
