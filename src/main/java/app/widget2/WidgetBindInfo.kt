/*
 * Mutable holder for one widget_bind_info row, filled by WidgetBindInfoDao.readBindInfo.
 */
package app.widget2

class WidgetBindInfo {
    @JvmField
    var appWidgetId: Int = 0
    @JvmField
    var uri: String? = null
}
