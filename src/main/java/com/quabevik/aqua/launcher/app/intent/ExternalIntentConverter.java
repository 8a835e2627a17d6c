package com.quabevik.aqua.launcher.app.intent;

import android.content.Intent;
import android.net.Uri;

public class ExternalIntentConverter {
	
	public static Intent convertToInternal(Intent intent) {
		Intent newIntent = null;
		if (LauncherIntent.ACTION_EXTERNAL_LAUNCHER_INTENT.equals(intent.getAction())) {
			Uri data = intent.getData();
			if (data != null && "aqua".equals(data.getScheme())) {
				String action = data.getLastPathSegment();
				newIntent = new Intent(intent);
				newIntent.setAction(action);
				// Clearing the wrapper URI leaves the copy with only the recovered action.
				newIntent.setData(null);
			}
		}
		return newIntent;
	}
	
	public static Intent convertToExternal(Intent intent) {
		Intent newIntent = null;
		if (intent.hasCategory(LauncherIntent.CATEGORY_LAUNCHER_ACTIONS)) {
			String action = intent.getAction();
			newIntent = new Intent(intent);
			
			Uri uri = Uri.parse("aqua://launcher/" + action);
			newIntent.setAction(LauncherIntent.ACTION_EXTERNAL_LAUNCHER_INTENT);
			newIntent.setData(uri);
		}
		return newIntent;
	}

}
