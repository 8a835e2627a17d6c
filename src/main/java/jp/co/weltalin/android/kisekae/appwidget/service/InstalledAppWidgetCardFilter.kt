/*
 * Keeps an entry unless its card's provider resolves to the SearchWidgetProvider class. A provider
 * name of null keeps the entry.
 */
package jp.co.weltalin.android.kisekae.appwidget.service

import appwidgetlist.AppWidgetEntry
import jp.co.weltalin.android.kisekae.appwidget.model.AppWidgetInCard
import jp.co.weltalin.android.saloon.widget.SearchWidgetProvider

class InstalledAppWidgetCardFilter(
    private val factory: AppWidgetCardFactory
): (AppWidgetEntry) -> Boolean {

    override fun invoke(entry: AppWidgetEntry): Boolean {
        // A card that is not an AppWidgetInCard throws ClassCastException here.
        val card = entry.card as AppWidgetInCard
        return card.provider.getProviderName(factory.context)?.className != SearchWidgetProvider::class.java.canonicalName
    }
}
