/*
 * Finds installed apps that share a component's app kind. resolveAsync runs findSimilarApps on the
 * io scheduler and hands the kind and matches to the callback on the main thread.
 * AllAppsReadyListener calls the same search with a fresh app list. The search writes appKind and
 * the callback reads it, so the callback sees the kind from the latest search.
 */
package apps.loader

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import app.launcher.kind.AppKindLoader
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.model.AllApps
import io.reactivex.internal.operators.single.SingleCreate
import io.reactivex.SingleEmitter

class AppKindResolver(
    val context: Context,
    val componentName: ComponentName?,
    val kindOverride: String?,
    val callback: ResultListener?) {
    var appKind: String? = null
    var allApps: AllApps? = LauncherApplication.Companion.getInstance().allApps

    @SuppressLint("CheckResult")
    fun resolveAsync() {
        // With no component there is nothing to match, so the callback gets the current appKind at
        // once, which is null until a search has run, along with an empty list.
        if (null == componentName) {
            callback?.onLoaded(appKind, emptyList())
            return
        }
        SingleCreate<Collection<AppEntry>> {
            findSimilarApps(allApps, it)
        }.subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(
                {
                    callback?.onLoaded(appKind, it)
                },
                {
                    callback?.onError(it)
                })
    }

    fun findSimilarApps(apps: AllApps?, emitter: SingleEmitter<Collection<AppEntry>>) {
        if (apps == null) {
            emitter.onSuccess(emptyList())
            return
        }
        val allItems = apps.allApplicationItems
        try {
            // kindOverride wins. Otherwise the kind is the first value AppKindLoader returns for
            // this single component.
            appKind = kindOverride ?: AppKindLoader.loadAppKinds(context, listOf(componentName), false).values.firstOrNull()
            // An unknown kind ends with an empty list rather than matching every app whose kind is
            // also unknown.
            if (appKind == null || appKind == "Unknown") {
                emitter.onSuccess(emptyList())
                return
            }
            if (emitter.isDisposed) {
                return
            }
            // The component itself is excluded. For example, three installed apps of kind X, this
            // one among them, yield two entries.
            val similarApps = allItems
                .filter { appKind == it.applicationData.appKind && componentName != it.componentName }
                .map { AppEntry().apply { applicationData = it.applicationData } }
            emitter.onSuccess(similarApps)
        } catch (e: Exception) {
            if (emitter.isDisposed) return
            emitter.onError(e)
        }
    }
}
