/*
 * Dispatches five taps on the main settings screen by caseIndex, and each branch first logs its
 * own click constant through sendClickLog. Index 0 restarts the launcher, 1 opens the app
 * preference list, 2 clears the WebView cache and confirms with a toast, and 3 opens floating icon
 * settings. Any other value opens TelvaTraSettingsActivity. Screen launches go through
 * SystemUtil.startActivitySafely, which is given the tapped view.
 */
package com.quabevik.aqua.launcher.app.settings;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.quabevik.aqua.launcher.app.LauncherApplication;
import com.quabevik.aqua.launcher.app.obvator.apppreference.AppPreferenceListActivity;
import com.quabevik.aqua.launcher.buzzhome.R;

import jp.co.weltalin.android.ult.UltConst;

import app.cache.SystemUtil;
import ui.ToastUtils;

public final class SettingsMainClickListener implements View.OnClickListener {
    public final int caseIndex;
    public final SettingsMainActivity activity;

    public SettingsMainClickListener(SettingsMainActivity activity, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.caseIndex) {
            case 0:
                SettingsMainActivity settingsMainActivity = this.activity;
                settingsMainActivity.sendClickLog(UltConst.Slk.APP_REBOOT);
                LauncherApplication.HomeSettingsHelper.requireInstance().restartLauncher();
                return;
            case 1:
                SettingsMainActivity settingsMainActivity2 = this.activity;
                settingsMainActivity2.sendClickLog(UltConst.Slk.APP_PREF);
                SystemUtil.startActivitySafely(settingsMainActivity2, new Intent(settingsMainActivity2, AppPreferenceListActivity.class), view);
                return;
            case 2:
                SettingsMainActivity settingsMainActivity3 = this.activity;
                settingsMainActivity3.sendClickLog(UltConst.Slk.CACHE_DELETE);
                // WebView.clearCache(true) clears the cache shared by all of the app's WebViews,
                // disk files included. A temporary WebView is created only to reach that cache and
                // is destroyed right after, then the toast confirms.
                WebView webView = new WebView(settingsMainActivity3);
                webView.clearCache(true);
                webView.destroy();
                ToastUtils.showMessage(view, R.string.setting_advanced_homepackbuzz_cache_delete_complete);
                return;
            case 3:
                SettingsMainActivity settingsMainActivity4 = this.activity;
                settingsMainActivity4.sendClickLog(UltConst.Slk.FLOATING);
                Intent intent = new Intent(settingsMainActivity4, FloatingIconSettingsActivity.class);
                SystemUtil.startActivitySafely(settingsMainActivity4, intent, view);
                return;
            // Every index above 3, and any negative one, lands here.
            default:
                SettingsMainActivity settingsMainActivity5 = this.activity;
                settingsMainActivity5.sendClickLog(UltConst.Slk.QUICK_TOOL);
                SystemUtil.startActivitySafely(settingsMainActivity5, new Intent(settingsMainActivity5, TelvaTraSettingsActivity.class), view);
                return;
        }
    }
}
