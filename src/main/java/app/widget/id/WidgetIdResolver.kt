package app.widget.id

import app.ads.AppUtils2

/**
 * Gives the widget-service id of a widget's URI ("widget-service:/42" gives "42"); any other URI,
 * or none, gives "".
 */
class WidgetIdResolver {
    fun resolveValue(uri: String?): String =
        if (uri != null && AppUtils2.isWidgetServiceUri(uri)) AppUtils2.getWidgetIdFromUri(uri) else ""
}
