package app.widget.loader

import common.Clock
import app.widget.id.WidgetIdResolver
import app.widget.key.WidgetMapKeyGenerator
import kotlin.reflect.full.a_2

class WidgetResolverConfig(
    val owner: Clock?,
    val widgetIdResolver: WidgetIdResolver = WidgetIdResolver(),
    val widgetMapKeyGenerator: WidgetMapKeyGenerator = WidgetMapKeyGenerator(),
    val distinctKeyGenerator: a_2 = a_2()
) {
    /**
     * Set by the loader when the given items hold no widget items.
     */
    var noWidgets: Boolean = false
}
