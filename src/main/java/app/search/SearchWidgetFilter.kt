/*
 * Decides whether a launcher item is the search app widget by comparing the widget's provider
 * component with one built from SearchAppWidgetProvider's package and class name; non-widget items
 * and a provider class without a package give false.
 */
package app.search

import android.content.ComponentName
import com.quabevik.aqua.launcher.model.AbsItem
import com.quabevik.aqua.launcher.model.AppWidgetItem
import jp.co.weltalin.android.ybrowser.SearchAppWidgetProvider

class SearchWidgetFilter {
    fun isSearchWidget(item: AbsItem): Boolean {
        if (item !is AppWidgetItem)
            return false

        val packageName = SearchAppWidgetProvider::class.java.getPackage()?.name ?: return false

        val widgetComponentStr = ComponentName(
                packageName,
                SearchAppWidgetProvider::class.java.name
        ).flattenToShortString()

        return widgetComponentStr == item.providerName.flattenToShortString()
    }
}
