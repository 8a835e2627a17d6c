package app.widget.loader

import android.content.ComponentName
import app.ads.LauncherIntents
import app.widget.id.WidgetIdResolver
import common.Clock

class WidgetResolverConfig(
    @JvmField val owner: Clock?,
    @JvmField val widgetIdResolver: WidgetIdResolver = WidgetIdResolver(),
    @JvmField val widgetMapKeyGenerator: LauncherIntents = LauncherIntents()
) {
    /**
     * Set once the loader is ready: its widget sync has finished, or the given items hold no
     * widget items. Read from another thread while the merge waits.
     */
    @Volatile
    var isEnabled: Boolean = false

    /**
     * The app's own widgets each carry their own design, so every one of them is kept; of other
     * providers one widget per provider is enough.
     */
    fun keepsEveryWidget(providerName: ComponentName): Boolean =
        providerName.packageName in DefaultWidgetLoader.targetPackages
}
