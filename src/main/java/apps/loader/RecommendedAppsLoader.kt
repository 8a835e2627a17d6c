package apps.loader

import android.annotation.SuppressLint
import android.content.ComponentName

class RecommendedAppsLoader(
    val appKind: String?,
    val componentName: ComponentName?,
    flags: Int,
    val callback: ResultListener?
) {
    @SuppressLint("CheckResult")
    fun loadRecommendedApps() {
        // Same early exit as AppKindResolver: no component yields an empty list.
        if (componentName == null) {
            callback?.onLoaded(appKind, emptyList())
            return
        }
        // Runs BackgroundTask kind 0 with this loader; its result is the list of AppEntry.
        io.reactivex.internal.operators.single.b_2(BackgroundTask(this, 0)).e(se.a_2.c)
            .b(ke.a_2.a())
            .c({ o ->
                @Suppress("UNCHECKED_CAST")
                callback?.onLoaded(appKind, o as Collection<AppEntry>)
            }) { callback?.onError(it) }
    }
}
