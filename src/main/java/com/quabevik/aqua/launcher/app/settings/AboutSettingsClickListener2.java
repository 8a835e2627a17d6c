/*
 * Handles clicks on two rows of the about screen, with the variant fixed at construction picking
 * the action. Variant 0 logs a review click and opens the market page for this app's own package
 * name. Any other value logs a privacy-center click and opens a fixed web page. Both branches log
 * through the activity's page tracker before navigating.
 */
package com.quabevik.aqua.launcher.app.settings;

import android.view.View;

import com.quabevik.aqua.launcher.app.LauncherApplication;

import java.util.Objects;

import app.ads.LauncherIntents;
import jp.co.weltalin.android.ult.UltConst;
import kotlin.jvm.internal.Intrinsics;
import app.analytics.UltPageTracker;

public final class AboutSettingsClickListener2
  implements View.OnClickListener {
  public final int variant;
  public final AboutSettingsActivity activity;
  
  public AboutSettingsClickListener2(AboutSettingsActivity act, int variant) {
    this.variant = variant;
    this.activity = act;
  }
  
  @Override
  public final void onClick(View view) {
    // Only 0 selects the review branch, so values such as 1 or -3 all fall to the default privacy
    // branch.
    switch (variant) {
      case 0:
        AboutSettingsActivity aboutSettingsActivity = this.activity;
        Intrinsics.checkNotNullParameter(aboutSettingsActivity, "$this_run");
        UltPageTracker ultPageTracker = aboutSettingsActivity.getPageTracker();
        // If the activity has no page tracker this throws NullPointerException before anything is
        // logged, so no page is opened.
        Objects.requireNonNull(ultPageTracker);
        ultPageTracker.trackClick(aboutSettingsActivity, UltConst.Slk.REVIEW);
        LauncherApplication application = LauncherApplication.AppRuntime.requireInstance();
        String packageName = aboutSettingsActivity.getPackageName();
        Intrinsics.checkNotNullExpressionValue(packageName, "packageName");
        application.openMarketPage(packageName);
        return;
      default:
        aboutSettingsActivity = this.activity;
        Intrinsics.checkNotNullParameter(aboutSettingsActivity, "$this_run");
        ultPageTracker = aboutSettingsActivity.getPageTracker();
        Objects.requireNonNull(ultPageTracker);
        ultPageTracker.trackClick(aboutSettingsActivity, UltConst.Slk.PRIVACY_CENTER);
        LauncherIntents.openUrl(aboutSettingsActivity, "https://privacy.launcher-vendor.example/ja/");
        return;
    } 
  }
}
