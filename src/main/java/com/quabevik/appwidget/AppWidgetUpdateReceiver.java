package com.quabevik.appwidget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.quabevik.common.util.AppUtils;

public class AppWidgetUpdateReceiver extends BroadcastReceiver {
	public static final String ACTION_UPDATE = "com.quabevik.appwidget.UPDATE";

	private static final String TAG = AppWidgetUpdateReceiver.class.getSimpleName();
	private static final boolean DEBUG = false;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Redraws happen only while the screen is on and the home screen is started. Any failure is
		// swallowed so the broadcast never throws.
		try {
			if (AppUtils.isDeviceScreenOn(context) && AppWidgetHelper.getInstance(context).started)
				AppWidgetViewManager.getInstance(context).refreshAll();
			
		} catch (Throwable e) {
		}
	}
}
