package com.quabevik.appwidget

import android.graphics.Bitmap
import io.reactivex.Maybe
import io.reactivex.MaybeEmitter
import io.reactivex.MaybeOnSubscribe
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import java.util.WeakHashMap

/**
 * Decodes on the io scheduler and delivers to the callback on the main thread.
 */
class ThumbnailLoader(private val bitmapProvider: BitmapProvider) {
    interface LoadCallback {
        fun onSuccess(bitmap: Bitmap)
        fun onError(t: Throwable)
    }

    interface BitmapProvider {
        fun decodeBitmap(url: String): Bitmap
    }

    /**
     * Keys are held weakly. An entry leaves through cancel or when its request completes, so a
     * later load of the same URL starts a new request.
     */
    @JvmField
    val pendingRequests = WeakHashMap<String, Disposable>()
    private var currentDisposable: Disposable = Disposables.disposed()

    fun cancel(url: String?) {
        if (url == null) return
        val disposable = pendingRequests[url] ?: return

        disposable.dispose()
        pendingRequests.remove(url)
    }

    fun load(url: String?, callback: LoadCallback) {
        if (url == null) return

        // A repeat load of a pending URL is ignored, and its callback is never called.
        if (pendingRequests.containsKey(url)) {
            return
        }

        val disposable = Maybe.create(ImageLoadRequest(this, url))
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe({
                pendingRequests.remove(url)
                callback.onSuccess(it)
            }, {
                pendingRequests.remove(url)
                callback.onError(it)
            })
        currentDisposable = disposable
        pendingRequests[url] = disposable
    }

    class ImageLoadRequest(private val loader: ThumbnailLoader, private val url: String) : MaybeOnSubscribe<Bitmap> {
        @Throws(Exception::class)
        override fun subscribe(emitter: MaybeEmitter<Bitmap>) {
            // Checked before and after decoding, so a dispose during decoding suppresses delivery,
            // although the decode itself finishes.
            if (emitter.isDisposed) return

            // Decodes the URL of the load call that made this request. A thrown exception reaches
            // onError.
            val bitmap = loader.bitmapProvider.decodeBitmap(url)
            if (emitter.isDisposed) return

            emitter.onSuccess(bitmap)
        }
    }
}
