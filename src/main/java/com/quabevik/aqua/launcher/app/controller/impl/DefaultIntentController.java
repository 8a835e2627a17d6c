package com.quabevik.aqua.launcher.app.controller.impl;

import android.content.Context;
import android.content.Intent;

import com.quabevik.aqua.launcher.app.controller.IntentController;
import com.quabevik.aqua.launcher.app.settings.SettingsMainActivity;

/**
 * The notification help page is the same help intent the settings screen supplies.
 */
public class DefaultIntentController implements IntentController {

	@Override
	public Intent createNotificationHelpPageIntent(Context context) {
		return SettingsMainActivity.getHelpIntent();
	}
}
