package com.quabevik.aqua.launcher.app.wallpaper

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.schedulers.Schedulers
import jp.co.weltalin.android.yas.core.a_2

class ImageListLoader(
    private val yasCore: a_2?,
    private var callback: ImageListLoader.LoadCallback?
    ) {
    private var disposable: Disposable = Disposables.disposed()

    fun reload() {
        // Cancels the previous load so its result never reaches the callback; the initial disposed
        // value makes this safe on the first call.
        disposable.dispose()

        var single: Single<List<WallpaperListItem>> = Single.create<List<WallpaperListItem>> { emitter ->
            emitter.onSuccess(ArrayList())
        }
        // Work runs on io, and the callback is always invoked on the main thread.
        single = single.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        disposable = single.subscribe({ items ->
            callback?.onLoaded(items, yasCore)
        }, { error ->
            callback?.onError(error, yasCore)
        })
    }

    /**
     * yasCore is handed back exactly as passed to the constructor.
     */
    interface LoadCallback {
        fun onLoaded(items: List<WallpaperListItem>, yasCore: a_2?)
        fun onError(error: Throwable?, yasCore: a_2?)
    }
}
