/*
 * Exception naming the widget whose configuration could not be loaded; looks up the widget's
 * provider component and label from the system AppWidgetManager, leaving both null when the id has
 * no widget info.
 */
package com.quabevik.aqua.launcher.app.appwidget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import com.quabevik.aqua.launcher.model.AppWidgetItem

class GetWidgetConfigDataFailedException(context: Context, item: AppWidgetItem) : RuntimeException() {

    var componentName: ComponentName? = null
    var widgetLabel: String? = null

    init {
        val info = AppWidgetManager.getInstance(context).getAppWidgetInfo(item.appWidgetId)
        if (info != null) {
            componentName = info.provider
            widgetLabel = info.loadLabel(context.packageManager)
        }
    }
}
