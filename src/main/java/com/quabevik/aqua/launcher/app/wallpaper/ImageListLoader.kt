package com.quabevik.aqua.launcher.app.wallpaper

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.schedulers.Schedulers

class ImageListLoader(
    @JvmField val yasCore: ListLoadingCallback,
    @JvmField var callback: ImageListLoader.LoadCallback?
    ) {
    private var disposable: Disposable = Disposables.disposed()

    fun reload() {
        // Cancels the previous load so its result never reaches the callback; the initial disposed
        // value makes this safe on the first call.
        disposable.dispose()

        var single: Single<List<WallpaperListItem>> = Single.create<List<WallpaperListItem>> { emitter ->
            emitter.onSuccess(yasCore.load() ?: emptyList())
        }
        // Work runs on io, and the callback is always invoked on the main thread.
        single = single.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        disposable = single.subscribe({ items ->
            // An empty list is reported as onError with a null error.
            if (items.isEmpty()) callback?.onError(null, yasCore) else callback?.onLoaded(items, yasCore)
        }, { error ->
            callback?.onError(error, yasCore)
        })
    }

    /**
     * yasCore is handed back exactly as passed to the constructor.
     */
    interface LoadCallback {
        fun onLoaded(items: List<WallpaperListItem>, yasCore: ListLoadingCallback)
        fun onError(error: Throwable?, yasCore: ListLoadingCallback)
    }
}

/**
 * Builds the rows of a wallpaper list. ImageListLoader calls load() off the main thread; a null
 * result counts as an empty list.
 */
abstract class ListLoadingCallback {
    abstract fun load(): List<WallpaperListItem>?
}
