/*
 * Routes taps on the about-settings screen by caseIndex. Index 0 logs a CONTACT click and opens
 * the contact form page. Any other index logs a PRIVACY_POLICY click and opens the privacy policy
 * page. Both pages open through LauncherIntents.openUrl, and the tracker call comes before
 * navigation in each branch.
 */
package com.quabevik.aqua.launcher.app.settings;

import android.view.View;

import jp.co.weltalin.android.ult.UltConst;

import app.ads.LauncherIntents;

public final class AboutSettingsClickListener implements View.OnClickListener {
    public final int caseIndex;
    public final AboutSettingsActivity activity;

    public AboutSettingsClickListener(AboutSettingsActivity activity, int caseIndex) {
        this.caseIndex = caseIndex;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Only 0 is matched, so every other index, negatives included, falls to the privacy policy
        // branch.
        switch (this.caseIndex) {
            case 0:
                AboutSettingsActivity aboutSettingsActivity = this.activity;
                aboutSettingsActivity.getPageTracker().trackClick(aboutSettingsActivity, UltConst.Slk.CONTACT);
                LauncherIntents.openUrl(aboutSettingsActivity, "https://support.example/form/contact");
                return;
            default:
                AboutSettingsActivity aboutSettingsActivity2 = this.activity;
                aboutSettingsActivity2.getPageTracker().trackClick(aboutSettingsActivity2, UltConst.Slk.PRIVACY_POLICY);
                LauncherIntents.openUrl(aboutSettingsActivity2, "https://corp.example/privacypolicy/");
                return;
        }
    }
}
