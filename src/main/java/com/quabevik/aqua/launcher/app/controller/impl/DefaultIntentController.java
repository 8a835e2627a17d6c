package com.quabevik.aqua.launcher.app.controller.impl;

import android.content.Context;
import android.content.Intent;

import com.quabevik.aqua.launcher.app.controller.IntentController;

import app.ads.LauncherIntents;

/**
 * The notification help page is the same help intent the settings screen supplies (its help row,
 * SettingsMainMenuClickListener).
 */
public class DefaultIntentController implements IntentController {

	@Override
	public Intent createNotificationHelpPageIntent(Context context) {
		return LauncherIntents.createViewIntent("https://support.example/help/");
	}
}
