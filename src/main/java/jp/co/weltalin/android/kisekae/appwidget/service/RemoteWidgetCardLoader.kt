/*
 * Fetches one page of public widgets of a given type from the widget service and turns them into a
 * high-priority card. It returns null when the request fails or gives no response.
 */
package jp.co.weltalin.android.kisekae.appwidget.service

import android.graphics.drawable.Drawable

import com.quabevik.aqua.homepackbuzz.widget.client.api.WidgetClientApi
import com.quabevik.aqua.launcher.app.view.uploadwallpaper.chooser.custom.widget.list.model.AppWidgetListType
import com.quabevik.aqua.launcher.buzzhome.R

import jp.co.weltalin.android.kisekae.appwidget.model.AppWidgetInCard
import jp.co.weltalin.android.kisekae.appwidget.model.Card
import jp.co.weltalin.android.kisekae.appwidget.model.CardPriority

import org.springframework.http.converter.HttpMessageNotReadableException
import org.springframework.web.client.ResourceAccessException
import org.springframework.web.client.RestClientException

import app.util.LauncherUtils
import app.ads.AppUtils2
import com.quabevik.aqua.homepackbuzz.client.api.PageRequest

class RemoteWidgetCardLoader(val widgetApi: WidgetClientApi,
                             val defaultIcon: Drawable?,
                             val titleResolver: (Int) -> String) {
    /**
     * The request asks for the first page of up to 200 PUBLIC widgets in descending order. Each of
     * the three caught client exceptions is logged and gives null, and a null response also gives
     * null.
     */
    fun loadByType(type: String): Card? {
        val vType = type
        val widgets = try {
            widgetApi.getWidgetList(vType, "PUBLIC", "desc", PageRequest(0, 200))
        } catch (e: ResourceAccessException) {
            LauncherUtils.logError(e)
            return null
        } catch (e: RestClientException) {
            LauncherUtils.logError(e)
            return null
        } catch (e: HttpMessageNotReadableException) {
            LauncherUtils.logError(e)
            return null
        } ?: return null
        // The title comes from the type's title resource when AppWidgetListType knows the type,
        // and otherwise from a generic not-applicable title. Restricted widgets are dropped. Each
        // remaining widget is keyed by a service URI built from its id and shows its thumbnail
        // URL.
        return Card(AppWidgetListType.findByType(vType)?.titleId?.let {
            titleResolver(it)
        } ?: titleResolver(R.string.title_widget_type_not_applicable),
                widgets.content.filter { it.isNotRestricted }.map {
                    AppWidgetInCard(it.name, AppUtils2.buildWidgetServiceUri(it.id.toString()), null,
                            it.thumbnailUrl, null, AppWidgetListType.createProvider(vType))
                }.toMutableList(), icon = defaultIcon, priority = CardPriority.HIGH)
    }
}
