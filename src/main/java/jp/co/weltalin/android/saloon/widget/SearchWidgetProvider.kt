/*
 * Builds one search layout whose whole area opens the search activity with a fixed source tag, and
 * applies that same view to every widget ID it is given.
 */
package jp.co.weltalin.android.saloon.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.widget.RemoteViews

import app.support.CommonUtils2

import com.quabevik.aqua.launcher.buzzhome.R

import jp.co.weltalin.android.saloon.ui.SearchActivity

/**
 * Search AppWidgetProvider. It does not handle any AppWidget actions separately.
 */
class SearchWidgetProvider: AppWidgetProvider() {
    override fun onUpdate(context: Context?, manager: AppWidgetManager?, appWidgetIds: IntArray?) {
        super.onUpdate(context, manager, appWidgetIds)
        // Without a context no RemoteViews can be built, so the widgets are left as they were.
        if (context == null) return
        val remoteViews = RemoteViews(context.packageName, R.layout.search_widget)
        val intent = SearchActivity.createIntent(context, "saloon_widget")
        // With FLAG_UPDATE_CURRENT, a matching PendingIntent under the same request code gets this
        // intent's extras.
        remoteViews.setOnClickPendingIntent(
            R.id.widget_root_layout,
            PendingIntent.getActivity(
                context,
                CommonUtils2.getInstalledVersionCode(context, null, 2),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
        // A null manager means no widget is updated.
        manager?.updateAppWidget(appWidgetIds, remoteViews)
    }
}
