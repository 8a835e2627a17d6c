/*
 * Handles two taps on the about-settings screen, chosen by caseIndex. Index 0 logs a POLICY click
 * and opens a web page through LauncherIntents.openUrl. Any other index logs a LICENSE click and
 * starts OpenLicenseActivity. Both branches record the click with the activity's page tracker
 * before navigating.
 */
package com.quabevik.aqua.launcher.app.settings;

import android.content.Intent;
import android.view.View;

import jp.co.weltalin.android.ult.UltConst;

import app.ads.LauncherIntents;

public final class AboutLegalClickListener implements View.OnClickListener {
    /**
     * Only 0 is matched explicitly, so every other value, including negatives, takes the license
     * branch.
     */
    public final int caseIndex;
    public final AboutSettingsActivity activity;

    public AboutLegalClickListener(AboutSettingsActivity activity, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.caseIndex) {
            case 0:
                AboutSettingsActivity aboutSettingsActivity = this.activity;
                aboutSettingsActivity.getPageTracker().trackClick(aboutSettingsActivity, UltConst.Slk.POLICY);
                LauncherIntents.openUrl(aboutSettingsActivity, "https://corp.example/terms/");
                return;
            default:
                AboutSettingsActivity aboutSettingsActivity2 = this.activity;
                aboutSettingsActivity2.getPageTracker().trackClick(aboutSettingsActivity2, UltConst.Slk.LICENSE);
                aboutSettingsActivity2.startActivity(new Intent(aboutSettingsActivity2, OpenLicenseActivity.class));
                return;
        }
    }
}
