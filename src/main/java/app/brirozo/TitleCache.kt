/*
 * Shared map from request id to page title, filled by TitleFetchCallback; its keys are held
 * weakly.
 */
package app.brirozo

import java.util.WeakHashMap

object TitleCache{
    @JvmField
    val cache: WeakHashMap<String, String> = WeakHashMap()
}
