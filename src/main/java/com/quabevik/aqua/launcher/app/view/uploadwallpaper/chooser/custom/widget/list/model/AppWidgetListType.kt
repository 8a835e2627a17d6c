/*
 * Lists the widget categories, each with a lookup key, a title string id and a Japanese label, and
 * turns a provider name into a new provider object.
 */
package com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.widget.list.model

import com.quabevik.appwidget.BatteryAppWidgetProvider
import com.quabevik.appwidget.ClockAppWidgetProvider
import com.quabevik.appwidget.LauncherAppWidgetProviderInfo
import com.quabevik.aqua.launcher.buzzhome.R
import jp.co.weltalin.android.ybrowser.SearchAppWidgetProvider

enum class AppWidgetListType(val type: String, val titleId: Int, val japaneseName: String) {
    SEARCH("SEARCH", R.string.title_widget_type_search, "検索"),
    CLOCK("CLOCK", R.string.title_widget_type_clock, "時計"),
    BATTERY("BATTERY", R.string.title_widget_type_battery, "バッテリー"),
    N_A("NOTYPE", R.string.title_widget_type_not_applicable, "その他");

    companion object {
        /**
         * Matches the type key exactly and case-sensitively, not the entry name. "NOTYPE" gives
         * N_A, while "N_A", null or an unknown key give null.
         */
        fun findByType(type: String?): AppWidgetListType? {
            for (appWidgetListType in entries) {
                if (appWidgetListType.type == type) {
                    return appWidgetListType
                }
            }
            return null
        }

        fun createProvider(providerName: String?): LauncherAppWidgetProviderInfo {
            // Any name containing "SEARCH", such as "MY_SEARCH", gets a search provider. CLOCK and
            // BATTERY need an exact match, and null or any other name falls back to a clock
            // provider.
            if (providerName!=null && providerName.contains(SEARCH.type)) return SearchAppWidgetProvider()
            return when (providerName) {
                SEARCH.type -> {
                    SearchAppWidgetProvider()
                }

                CLOCK.type -> {
                    ClockAppWidgetProvider()
                }

                BATTERY.type -> {
                    BatteryAppWidgetProvider()
                }

                else -> {
                    ClockAppWidgetProvider()
                }
            }
        }
    }
}
