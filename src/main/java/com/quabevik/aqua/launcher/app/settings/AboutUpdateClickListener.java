/*
 * Handles two taps from the about-settings screen, chosen by caseIndex. Index 0 logs UPDATE_INFO
 * and runs a LauncherVersionChecker, which reports to a VersionCheckCallback that holds the
 * activity and the tapped view. Any other index logs USER_GUIDE and opens a guide page. That page
 * is shown either in a separate browser package or in the in-app HomepackbuzzActivity, then
 * launched through LauncherUtils.
 */
package com.quabevik.aqua.launcher.app.settings;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.quabevik.aqua.launcher.app.service.web.HomepackbuzzActivity;
import com.quabevik.common.util.PrefsHelper;

import jp.co.weltalin.android.ult.UltConst;

import app.effect.FileUtils2;
import app.util.LauncherUtils;
import com.quabevik.aqua.launcher.app.update.LauncherVersionChecker;

public final class AboutUpdateClickListener implements View.OnClickListener {
    public final int caseIndex;
    public final AboutSettingsActivity activity;

    public AboutUpdateClickListener(AboutSettingsActivity activity, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.caseIndex) {
            case 0:
                AboutSettingsActivity aboutSettingsActivity = this.activity;
                aboutSettingsActivity.getPageTracker().trackClick(aboutSettingsActivity, UltConst.Slk.UPDATE_INFO);
                // A new checker is built on each tap, and the tapped view is handed to its
                // callback along with the activity.
                new LauncherVersionChecker(aboutSettingsActivity, new VersionCheckCallback(aboutSettingsActivity, view)).startCheckLastestVersion(false);
                return;
            default:
                AboutSettingsActivity aboutSettingsActivity2 = this.activity;
                aboutSettingsActivity2.getPageTracker().trackClick(aboutSettingsActivity2, UltConst.Slk.USER_GUIDE);
                Uri guideUri = Uri.parse("https://home.example/about/notice/581");
                Intent intent;
                // When shouldOpenInBrowserApp() is true, the VIEW intent is pinned to one browser
                // package. Otherwise the page opens in HomepackbuzzActivity with a custom SHOW
                // action, and NEW_TASK plus CLEAR_TASK start it in a fresh task that replaces any
                // existing one.
                if (FileUtils2.shouldOpenInBrowserApp()) {
                    intent = new Intent("android.intent.action.VIEW", guideUri).setPackage("jp.co.weltalin.android.ybrowser");
                } else {
                    PrefsHelper.BoolKey webPrefKey = HomepackbuzzActivity.IS_ENTERED_KEY;
                    intent = new Intent(aboutSettingsActivity2, HomepackbuzzActivity.class).setData(guideUri).setAction("com.quabevik.aqua.launcher.web.intent.action.SHOW").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                LauncherUtils.launchActivityWithDefaults(aboutSettingsActivity2, intent, false, null, 12);
                return;
        }
    }
}
