package app.widget.loader

import common.Clock
import app.ads.LauncherIntents
import app.support.CommonUtils2
import kotlin.reflect.full.a_2

class WidgetResolverConfig(
    @JvmField val owner: Clock?,
    @JvmField val widgetIdResolver: CommonUtils2 = CommonUtils2(),
    @JvmField val widgetMapKeyGenerator: LauncherIntents = LauncherIntents(),
    @JvmField val distinctKeyGenerator: a_2 = a_2()
) {
    /**
     * Set by the loader when the given items hold no widget items.
     */
    var noWidgets: Boolean = false
}
