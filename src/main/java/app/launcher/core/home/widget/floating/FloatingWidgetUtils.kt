package app.launcher.core.home.widget.floating

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent

/**
 * Asks this app's home-screen widgets to redraw after the floating launcher setting changed, by
 * sending each of the app's widget providers the standard update broadcast with its widget ids.
 */
object FloatingWidgetUtils {
    @JvmStatic
    fun updateWidgets(context: Context) {
        val manager = AppWidgetManager.getInstance(context) ?: return
        for (info in manager.installedProviders) {
            if (info.provider.packageName != context.packageName) continue
            val ids = manager.getAppWidgetIds(info.provider)
            // A provider with no widget placed gets no broadcast.
            if (ids.isEmpty()) continue
            context.sendBroadcast(
                Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                    .setComponent(info.provider)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids)
            )
        }
    }
}
