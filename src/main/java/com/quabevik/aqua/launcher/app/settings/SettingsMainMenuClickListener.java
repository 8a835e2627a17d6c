/*
 * Dispatches five taps on the main settings menu by caseIndex, each starting with sendClickLog.
 * Index 0 records that the default-home prompt came from settings and calls request on the
 * activity's receiver. Index 1 opens notification settings, and 2 relaunches this package's own
 * home screen with the extra_SHOW_PREVIOUS_ITEM_LIST flag. Index 3 opens gesture settings, and any
 * other value opens a help page.
 */
package com.quabevik.aqua.launcher.app.settings;

import android.content.Intent;
import android.view.View;

import com.quabevik.aqua.launcher.app.LauncherPrefsKeys;

import jp.co.weltalin.android.kisekae.receiver.DefaultSettingRoleManager;
import jp.co.weltalin.android.ult.UltConst;

import app.util.LauncherUtils;
import app.cache.SystemUtil;
import app.quasalio.UltTracker;
import app.ads.LauncherIntents;

public final class SettingsMainMenuClickListener implements View.OnClickListener {
    public final int caseIndex;
    public final SettingsMainActivity activity;

    public SettingsMainMenuClickListener(SettingsMainActivity activity, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.caseIndex) {
            case 0:
                SettingsMainActivity settingsMainActivity = this.activity;
                settingsMainActivity.sendClickLog(UltConst.Slk.DEFAULT_HOME);
                // The "settings" source is saved to a preference and logged under
                // DEFAULT_HOME_FROM before the request is made. The callback passed to request
                // only returns Unit and does nothing.
                LauncherPrefsKeys.defaultSettingOpenedFrom.setValue(settingsMainActivity, "settings");
                UltTracker.logEventKey(settingsMainActivity, UltConst.PageType.HOMESCREEN, UltConst.EventName.DEFAULT_HOME_FROM, UltConst.Key.SHOW, "settings");
                settingsMainActivity.getReceiver().request(settingsMainActivity, () -> kotlin.Unit.INSTANCE);
                return;
            case 1:
                SettingsMainActivity settingsMainActivity2 = this.activity;
                settingsMainActivity2.sendClickLog(UltConst.Slk.PUSH);
                SystemUtil.startActivitySafely(settingsMainActivity2, new Intent(settingsMainActivity2, NotificationSettingsActivity.class), view);
                return;
            case 2:
                SettingsMainActivity settingsMainActivity3 = this.activity;
                settingsMainActivity3.sendClickLog(UltConst.Slk.APP);
                // setPackage limits the HOME intent to this app's own activities, so other
                // launchers are not offered. The flags start it as a new task, resetting that task
                // if needed.
                Intent homeIntent = new Intent("android.intent.action.MAIN").addCategory("android.intent.category.HOME").setPackage(settingsMainActivity3.getPackageName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED).putExtra("extra_SHOW_PREVIOUS_ITEM_LIST", true);
                LauncherUtils.launchActivity(settingsMainActivity3, homeIntent, false, null);
                return;
            case 3:
                SettingsMainActivity settingsMainActivity4 = this.activity;
                settingsMainActivity4.sendClickLog(UltConst.Slk.GESTURE);
                SystemUtil.startActivitySafely(settingsMainActivity4, new Intent(settingsMainActivity4, GestureSettingsActivity.class), view);
                return;
            // Every other index, including values above 4 and negatives, opens the help page
            // through a view intent from LauncherIntents.
            default:
                SettingsMainActivity settingsMainActivity5 = this.activity;
                settingsMainActivity5.sendClickLog(UltConst.Slk.HELP);
                SystemUtil.startActivitySafely(settingsMainActivity5, LauncherIntents.createViewIntent("https://support.example/help/"), view);
                return;
        }
    }
}
