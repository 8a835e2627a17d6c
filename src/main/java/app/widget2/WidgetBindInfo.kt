package app.widget2

/**
 * One widget_bind_info row. uri stays null until read from a cursor.
 */
class WidgetBindInfo {
    var appWidgetId: Int = 0
    var uri: String? = null
}
