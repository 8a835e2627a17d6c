/*
 * Writes preference defaults when the launcher is first installed, and migrates stored values when
 * its version changes. The first-install hook seeds settings such as icon size optimization, blur,
 * status bar transparency and the coach-mark step. It also records the install time and sets the
 * first-install flag to true. The version-update hook delegates migration to a helper built from
 * the same context, then clears that flag.
 */
package com.quabevik.aqua.launcher.app.controller.impl;

import android.content.Context;

import com.quabevik.aqua.launcher.analytics.BeaconEventHelper;
import com.quabevik.aqua.launcher.app.HomePrefs;
import com.quabevik.aqua.launcher.app.LauncherVersionPrefs;
import com.quabevik.aqua.launcher.app.coachmark.CoachMarkPrefs;
import com.quabevik.aqua.launcher.app.controller.LauncherUpdateController;
import com.quabevik.aqua.launcher.app.floatinglauncher.FloatingPrefs;
import com.quabevik.aqua.launcher.app.version.LauncherVersionUpdateHelper;
import com.quabevik.aqua.launcher.app.view.workspaceedit.WorkspaceEditPref;

public class DefaultLauncherUpdateController implements LauncherUpdateController {

	private Context context;
	/**
	 * Created once in the constructor and reused by every version update.
	 */
	private LauncherVersionUpdateHelper updateHelper;
	
	public DefaultLauncherUpdateController(Context context) {
		this.updateHelper = new LauncherVersionUpdateHelper(context);
		this.context = context;
	}
	
	@Override
	public void onLauncherFirstInstalled() {
		// Read once so the stored install time is a single fixed moment.
		long now = System.currentTimeMillis();

		HomePrefs.SettingsPrefs.ICON_SIZE_OPTIMIZATION.setValue(context, true);
		BeaconEventHelper.LAUNCHER_INSTALLED_TIME.setValue(context, now);
		LauncherVersionPrefs.IS_LAUNCHER_FIRST_INSTALLED.setValue(context, true);
		// Resets the add-screen coach mark to step 0, so it starts from the beginning.
		CoachMarkPrefs.COACHMARK_ADDSCREEN_PASSED_STEP.setValue(context, 0);
		HomePrefs.WORKSPACE_DISPLAY_OPTION_STATUSBAR_TRANSPARENCY.setValue(context, false);
		HomePrefs.SettingsPrefs.BLUR_ENABLED.setValue(context, false);
		WorkspaceEditPref.IS_ENTERED_BADGE_STYLE.setValue(context, true);
		WorkspaceEditPref.IS_ENTERED_TOUCH_EFFECT.setValue(context, true);

		FloatingPrefs.WILL_SHOW.setValue(context, false);
	}

	@Override
	public void onLauncherVersionUpdated(int oldVersion, int newVersion) {
		// Migration runs first, so the helper acts before the first-install flag is cleared; after
		// any update the flag reads false until a new first install sets it again.
		updateHelper.updateValues(oldVersion, newVersion);
		LauncherVersionPrefs.IS_LAUNCHER_FIRST_INSTALLED.setValue(context, false);
	}

}
