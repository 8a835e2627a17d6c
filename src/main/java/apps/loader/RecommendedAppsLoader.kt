/*
 * Runs BackgroundTask kind 0 for a component on the io scheduler and hands the merged app list to
 * the callback on the main thread. With no component the callback gets an empty list at once.
 */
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
        if (componentName == null) {
            callback?.onLoaded(appKind, emptyList())
            return
        }
        // Exceptions thrown by call() reach onError instead.
        io.reactivex.internal.operators.single.SingleFromCallable(BackgroundTask(this, 0)).subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({ o ->
                @Suppress("UNCHECKED_CAST")
                callback?.onLoaded(appKind, o as Collection<AppEntry>)
            }) { callback?.onError(it) }
    }
}
