/*
 * Holds the listener, widget picker host and activity for one widget launch. The activity defaults
 * to the application's home activity.
 */
package com.quabevik.aqua.launcher.app.appwidget

import android.app.Activity
import com.quabevik.aqua.launcher.app.LauncherApplication
import app.widget.WidgetPicker

class WidgetLaunchParams(val listener: AppWidgetBinder.AppWidgetListener?, val host: WidgetPicker, val activity: Activity = LauncherApplication.instance.homeActivity)
