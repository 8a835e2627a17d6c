/*
 * Supplies the shared pieces for building widget cards: the widget binder and label comparator
 * used to list providers, half the shorter screen side, an app icon lookup by package, and card
 * creation with a priority chosen from the title.
 */
package jp.co.weltalin.android.kisekae.appwidget.service

import android.appwidget.AppWidgetProviderInfo
import android.content.Context
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.view.WindowManager

import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.app.appwidget.AppWidgetBinder
import com.quabevik.aqua.launcher.app.view.appdrawer.DrawerWidgetListAdapter

import jp.co.weltalin.android.kisekae.appwidget.model.Card
import jp.co.weltalin.android.kisekae.appwidget.model.CardItem
import jp.co.weltalin.android.kisekae.appwidget.model.CardPriority

import kotlin.math.min

class AppWidgetCardFactory(
        val context: Context,
        val appWidgetManager: AppWidgetBinder = LauncherApplication.instance.appWidgetBinder,
        @Suppress("UNCHECKED_CAST")
        val comparator: Comparator<AppWidgetProviderInfo> = DrawerWidgetListAdapter.AppWidgetLabelComparator() as Comparator<AppWidgetProviderInfo>
) {
    /**
     * Point starts at 0,0, so the value is 0 when no WindowManager is available. On a 1080x1920
     * display it is min(1080, 1920) / 2 = 540.
     */
    val halfScreenSize: Int = Point().apply {
        (context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager)?.defaultDisplay?.getSize(this)
    }.run { min(x, y) / 2 }

    /**
     * Takes the first app in the launcher's list whose component package equals packageName. The
     * result is null when the list is absent or nothing matches.
     */
    fun findAppIcon(packageName: String?): Drawable? =
            LauncherApplication.instance.allApps?.allApplicationItems?.firstOrNull {
                it.applicationData.componentName.packageName == packageName
            }?.applicationIcon

    /**
     * The items are copied into a new mutable list, which lets callers append to card.items later.
     * Only the one exact title below gets NORMAL priority; every other title gets LOW.
     */
    fun createCard(title: String, list: List<CardItem>, drawable: Drawable?): Card {
        return Card(title, list.toMutableList(),
                icon = drawable,
                priority = when (title) {
                    "短縮ダイヤルウィジェット" -> CardPriority.NORMAL
                    else -> CardPriority.LOW
                }
        )
    }
}
