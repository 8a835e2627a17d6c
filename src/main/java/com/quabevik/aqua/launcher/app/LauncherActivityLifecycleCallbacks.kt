/*
 * Ties app widget loading and the background service to the home activity's start and stop.
 */
package com.quabevik.aqua.launcher.app

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.lifecycle.ActivityCallbacksAdapter
import com.quabevik.aqua.launcher.app.service.FakeLongRunService
import com.quabevik.aqua.launcher.app.service.LongRunService
import com.quabevik.appwidget.AppWidgetHelper
import com.quabevik.appwidget.AppWidgetViewManager

class LauncherActivityLifecycleCallbacks(val application: LauncherApplication) : ActivityCallbacksAdapter() {
	override fun onActivityStarted(activity: Activity) {
		// Only the application's current home activity counts; other activities are ignored.
		if (application.homeActivity === activity) {
			val awHelper = AppWidgetHelper.getInstance(activity.applicationContext)
			// The started flag makes widgets reload once per start; onActivityStopped clears it so
			// the next start reloads again.
			if (!awHelper.started) {
				awHelper.started = true
				AppWidgetViewManager.getInstance(awHelper.context).reloadWidgets()
			}
			// When keeping the process in the background is enabled, FakeLongRunService is started
			// as a foreground service with the "StartLongRun" extra; otherwise LongRunService is
			// stopped.
			if (HomePrefs.SettingsPrefs.KEEP_PROCESS_ON_BACKGROUND.getValue(application)) {
				val intent = Intent(application, FakeLongRunService::class.java)
				intent.putExtra("StartLongRun", "StartLongRun")
				application.startForegroundService(intent)
			} else {
				application.stopService(Intent(application, LongRunService::class.java))
			}
		}
	}

	override fun onActivityStopped(activity: Activity) {
		// Clears the widget started flag only when the stopped activity is the current home
		// activity.
		if (activity is HomeActivity) {
			if (application.homeActivity === activity) {
                val awHelper = AppWidgetHelper.getInstance(
					activity.applicationContext
				)
				if (awHelper.started) {
					awHelper.started = false
				}
			}
		}
	}

	override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
	}
}
