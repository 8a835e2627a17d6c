/*
 * Runs a request for one of the app's own widgets, built by an injectable factory, and sends a
 * home widget edit event from the callback given to that request. Cards from any other provider
 * are skipped.
 */
package jp.co.weltalin.android.kisekae.appwidget.service

import android.content.Context
import com.quabevik.appwidget.SearchRequest
import jp.co.weltalin.android.kisekae.appwidget.model.AppWidgetInCard
import jp.co.weltalin.android.ult.UltConst
import app.quasalio.UltTracker
import util.LauncherUtils

class AppWidgetBinderService @JvmOverloads constructor(
    private val context: Context,
    private val logger: LauncherUtils = LauncherUtils(),
    private val taskFactory: (Int, String?) -> SearchRequest = { widgetId, wId ->
        SearchRequest(context, widgetId, wId)
    }
) {

    fun bindWidget(item: AppWidgetInCard, requestType: Int) {
        if (!item.provider.isBuzzAppWidgetProviderInfo()) {
            return
        }
        // requestType is passed as the factory's first argument. A null widget URI is sent in the
        // event as an empty string.
        taskFactory
            .invoke(requestType, item.widgetUri)
            .execute {
                UltTracker.sendEvent(context, UltConst.PageType.HOMESCREEN, UltConst.EventName.HOME_WIDGET_EDIT,
                    mapOf(UltConst.Key.OK.value to UltConst.Slk.SET.value, UltConst.Key.W_ID.value to (item.widgetUri ?: "")))
            }
    }
}
