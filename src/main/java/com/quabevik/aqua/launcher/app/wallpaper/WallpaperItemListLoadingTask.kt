/*
 * Loads a page's wallpaper list off the main thread and reports the outcome on the main thread.
 * load cancels any earlier run, then onLoading reads loadingCallback.itemList on an io thread. The
 * result goes to ResultCallback.onSuccess, while an empty list or a thrown exception goes to
 * onError.
 */
package com.quabevik.aqua.launcher.app.wallpaper

import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.internal.disposables.EmptyDisposable
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class WallpaperItemListLoadingTask(private val loadingCallback: PageLoadingCallback, private var resultCallback: ResultCallback?) {
    /**
     * Starts as an already-empty disposable, so the first load can call dispose without a null
     * check.
     */
    private var subscription: Disposable = EmptyDisposable.INSTANCE

    fun load() {
        subscription.dispose()
        subscription = Single.create<List<WallpaperItem>>(this::onLoading)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { apps: List<WallpaperItem> ->
                    if (apps.isEmpty()) {
                        resultCallback?.onError(null, loadingCallback)
                    } else {
                        resultCallback?.onSuccess(apps, loadingCallback)
                    }
                }, Consumer { t: Throwable ->
                    Timber.w(t)
                    resultCallback?.onError(t, loadingCallback)
                })
    }

    fun onLoading(emitter: SingleEmitter<List<WallpaperItem>>) {
        if (emitter.isDisposed) {
            return
        }
        try {
            // A null itemList becomes an empty list, which load then reports through onError with
            // a null Throwable.
            val items: List<WallpaperItem> = loadingCallback.itemList ?: emptyList()
            // Skips emitting if load was called again or the subscription was disposed during the
            // read.
            if (emitter.isDisposed) return
            emitter.onSuccess(items)
        } catch (t: Exception) {
            if (emitter.isDisposed) return
            emitter.onError(t)
        }
    }

    interface ResultCallback {
        fun onSuccess(wallpapers: List<WallpaperItem>, provider: PageLoadingCallback)

        fun onError(t: Throwable?, provider: PageLoadingCallback)
    }
}
