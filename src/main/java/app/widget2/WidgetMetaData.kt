/*
 * Mutable description of one widget_config row. WidgetConfigDao fills name and type, and fills
 * updateTime only in findByUri, so it stays 0 elsewhere. toString prints all four fields, showing
 * unset strings as null, for example WidgetMetaData{uri='a', name='null', type='null',
 * updateTime=0}.
 */
package app.widget2

class WidgetMetaData(@JvmField val uri: String?) {
    @JvmField
    var name: String? = null
    @JvmField
    var type: String? = null
    @JvmField
    var updateTime: Long = 0

    override fun toString(): String {
        return "WidgetMetaData{" +
                "uri='" + uri + '\''.toString() +
                ", name='" + name + '\''.toString() +
                ", type='" + type + '\''.toString() +
                ", updateTime=" + updateTime +
                '}'.toString()
    }
}
