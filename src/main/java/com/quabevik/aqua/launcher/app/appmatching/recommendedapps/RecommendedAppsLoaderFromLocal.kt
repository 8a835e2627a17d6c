/*
 * Finds installed apps of the same kind as one component and hands them to a callback on the main
 * thread. execute starts a Single whose body, onLoading, runs on the io scheduler. onLoading uses
 * the app list captured at construction. If that list is still null, it instead registers an
 * AllAppsLoadedListener built from this object, the loader and the emitter. loadRecommendedApps
 * settles the kind, stores it in appKind and emits the matching apps; execute then sends that
 * stored kind back with the result.
 */
package com.quabevik.aqua.launcher.app.appmatching.recommendedapps

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context

import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.model.AllApps

import h.s.f0

import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import launcher.shared.core.lib.app.appmatching.recommended.AllAppsLoadedListener
import launcher.shared.core.lib.app.appmatching.recommended.RecommendedApp
import launcher.shared.core.lib.app.appmatching.recommended.RecommendedAppsCallback

import q.a.a_2

class RecommendedAppsLoaderFromLocal(
    private val context: Context,
    private val componentName: ComponentName?,
    private val initialAppKind: String?,
    private val callback: RecommendedAppsCallback?
) {
    private var appKind: String? = null
    /**
     * Read once at construction; a null here sends onLoading down the listener path instead of
     * matching straight away.
     */
    private var allApps = LauncherApplication.Companion.getInstance().getAllApps()

    @SuppressLint("CheckResult")
    fun execute() {
        // With no component there is nothing to match, so the callback gets the still-null appKind
        // and an empty list, and no Single is created.
        if (componentName == null) {
            callback?.onLoaded(appKind, emptyList())
            return
        }

        Single.create(::onLoading)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ apps ->
                if (apps.isNotEmpty()) {
                    callback?.onLoaded(appKind, apps)
                } else {
                    callback?.onFailed(null)
                }
            }, { e ->
                a_2.d.w(e)
                callback?.onFailed(e)
            })
    }

    private fun onLoading(emitter: SingleEmitter<Collection<RecommendedApp>>) {
        if (allApps != null) {
            return loadRecommendedApps(allApps, emitter)
        }

        // All apps are not loaded yet, so wait for the loader to report them.
        try {
            LauncherApplication.Companion
                .getInstance()
                .getLauncherHome()
                ?.getAllAppsManager()
                ?.loader
                ?.let {
                    // If any link of the chain is null, the elvis branch emits an empty list so
                    // the Single completes instead of staying pending.
                    it.listeners.add(AllAppsLoadedListener(this, it, emitter))
                } ?: emitter.onSuccess(emptyList())
        } catch (e: Exception) {
            if (!emitter.isDisposed) {
                emitter.onError(e)
            }
        }
    }

    fun loadRecommendedApps(apps: AllApps?, emitter: SingleEmitter<Collection<RecommendedApp>>) {
        if (apps == null) {
            return
        }

        val applicationItemList = apps.allApplicationItems
        try {
            // A kind given to the constructor wins; otherwise the first value of the map returned
            // by f0.a for this single component is used, or null if that map is empty.
            this.appKind = initialAppKind ?: f0.a(context, listOf(componentName), false)
                .values
                .firstOrNull()

            // A null or "Unknown" kind cannot be matched, so an empty list is emitted, which
            // execute turns into onFailed(null).
            if (appKind == null || appKind == "Unknown") {
                emitter.onSuccess(emptyList())
                return
            }

            if (emitter.isDisposed) {
                return
            }

            emitter.onSuccess(applicationItemList
                .filter {
                    // Keeps items of the same kind but drops the queried component itself; for
                    // kind "x" and items A(x, same component), B(x), C(y), only B is recommended.
                    appKind == it.applicationData.appKind && componentName != it.componentName
                }.map {
                    RecommendedApp().apply {
                        this.applicationData = it.applicationData
                    }
                })

        } catch (e: Exception) {
            if (!emitter.isDisposed) {
                emitter.onError(e)
            }
        }
    }
}
