/*
 * Finishes widget configuration when invoked as a function. It returns RESULT_OK with the
 * activity's appWidgetId, a flag for whether that id's widget view holds a search widget, and the
 * given category and widget id.
 */
package com.quabevik.appwidget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent

/**
 * アプリウィジェットの適用。
 */
class ApplyWidgetCallback(
    val activity: AppWidgetConfigureActivity,
    val category: String?,
    val widgetId: String?) : ()->Unit {

    override fun invoke() {
        val resultIntent = Intent().apply {
            putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, activity.appWidgetId)
            var hasSearch: Boolean = false
            val widgetViews = AppWidgetViewManager.getInstance(activity).widgetViews
            // The lookup happens under the map's lock. The flag stays false when no view is
            // registered under the id or the view has no widgetData.
            synchronized(widgetViews) { widgetViews[activity.appWidgetId] }?.let {
                if (it.widgetData?.hasSearchWidget() == true) {
                    hasSearch = true
                }
            }
            putExtra("extra_is_search_widget", hasSearch)
            putExtra("extra_widget_category", category)
            putExtra("extra_widget_id", widgetId)
        }
        activity.setResult(Activity.RESULT_OK, resultIntent)
        activity.finish()
    }
}
