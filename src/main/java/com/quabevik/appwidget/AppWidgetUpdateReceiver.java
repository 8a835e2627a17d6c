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
		// Redraws happen only while the screen is on and updates are enabled. Any failure is
		// swallowed so the broadcast never throws.
		try {
			if (AppUtils.isDeviceScreenOn(context) && WidgetGlobal.getInstance(context).isWidgetUpdateEnabled())
				AppWidgetViewManager.getInstance(context).refreshAll();
			
		} catch (Throwable e) {
		}
	}
}
