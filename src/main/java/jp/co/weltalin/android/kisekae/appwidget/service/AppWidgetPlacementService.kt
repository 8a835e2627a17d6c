/*
 * Turns a widget card or a shortcut into a drop request and hands it to the injected placer for
 * the home screen. For the app's own widgets it first allocates a widget id, records the widget
 * URI and a lowercase list-type label, and starts a request for that id. Every drop request also
 * carries analytics options naming the package, a source type and the title. A missing shortcut
 * instead shows a failure toast and logs the package name.
 */
package jp.co.weltalin.android.kisekae.appwidget.service

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import com.quabevik.appwidget.BatteryAppWidgetProvider
import com.quabevik.appwidget.BuzzHomeAppWidgetManager
import com.quabevik.appwidget.ClockAppWidgetProvider
import com.quabevik.appwidget.SearchRequest
import com.quabevik.aqua.launcher.app.AppDrawerPresenter
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.widget.list.model.AppWidgetListType
import com.quabevik.aqua.launcher.buzzhome.R
import com.quabevik.aqua.launcher.model.ShortcutItem
import jp.co.weltalin.android.kisekae.appwidget.AllWidgetActivity
import jp.co.weltalin.android.kisekae.appwidget.model.AppWidgetInCard
import jp.co.weltalin.android.ult.UltConst
import jp.co.weltalin.android.ybrowser.SearchAppWidgetProvider
import java.util.Locale
import logging.ErrorLogger
import ui.ToastUtils

class AppWidgetPlacementService @JvmOverloads constructor(
    @JvmField val itemToHomeService: ItemPlaceInvoker = ItemPlaceInvoker()
) {

    fun addToHome(appWidget: AppWidgetInCard, preview: Drawable, context: Context) {
        val providerInfo = appWidget.provider
        // Preview and provider info are set on every request. The id, detail and label below are
        // set only for the app's own widgets.
        val selection = AppDrawerPresenter.DropRequest().also {
            it.previewDrawable = preview
            it.providerInfo = providerInfo
        }
        if (providerInfo.isBuzzAppWidgetProviderInfo()) {
            selection.appWidgetId = BuzzHomeAppWidgetManager.getInstance(context).allocateWidgetId(context)
            selection.detail = appWidget.widgetUri
            selection.label = when {
                providerInfo is SearchAppWidgetProvider -> AppWidgetListType.SEARCH
                providerInfo is BatteryAppWidgetProvider -> AppWidgetListType.BATTERY
                providerInfo is ClockAppWidgetProvider -> AppWidgetListType.CLOCK
                else -> AppWidgetListType.CLOCK
            }.type.lowercase(Locale.ENGLISH)
            SearchRequest(context, selection.appWidgetId, selection.detail).execute {
            }
        }

        // The source type repeats the same provider checks. A battery provider gives
        // kisekae_battery, an own provider of any other class gives kisekae_widget, and any
        // platform widget gives plain widget.
        val sourceType = if (providerInfo.isBuzzAppWidgetProviderInfo()) {
            when {
                providerInfo is SearchAppWidgetProvider -> "kisekae_search"
                providerInfo is BatteryAppWidgetProvider -> "kisekae_battery"
                providerInfo is ClockAppWidgetProvider -> "kisekae_clock"
                else -> "kisekae_widget"
            }
        } else {
            "widget"
        }
        // A provider name that resolves to null leaves the package option as an empty string.
        selection.options = hashMapOf(
            UltConst.Key.PACKAGE.value to (providerInfo.getProviderName(context)?.packageName ?: ""),
            UltConst.Key.TYPE.value to sourceType,
            UltConst.Key.TITLE.value to appWidget.title
        )
        itemToHomeService.placeItem(selection)
    }

    /**
     * Places the shortcut made for [packageName] on the home screen and closes [activity]. A null
     * shortcut leaves the activity open with the failure toast and report.
     */
    fun addShortcut(activity: AllWidgetActivity, packageName: String, shortcutItem: ShortcutItem?) {
        if (shortcutItem == null) {
            ToastUtils.showToast(activity.findViewById<View>(android.R.id.content), R.string.add_shortcut_fail_message)
            reportPutShortcutFailure(packageName)
            return
        }
        activity.finish()
        val selection = AppDrawerPresenter.DropRequest()
        // The item list is cleared first so the shortcut is the request's only item.
        selection.items.clear()
        selection.items.add(shortcutItem)
        selection.options = hashMapOf(
            UltConst.Key.PACKAGE.value to packageName,
            UltConst.Key.TYPE.value to "shortcut",
            UltConst.Key.TITLE.value to shortcutItem.originalTitle
        )
        itemToHomeService.placeItem(selection)
    }

    fun reportPutShortcutFailure(packageName: String) {
        ErrorLogger.log("put shortcut failed: $packageName")
    }
}
