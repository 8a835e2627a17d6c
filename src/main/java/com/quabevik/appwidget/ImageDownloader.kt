/*
 * Runs bitmap loads off the main thread and hands each result to a listener on the main thread,
 * keeping at most one pending task per uri string. loadImage wraps the supplied BitmapLoader in a
 * Maybe that runs on the io scheduler and delivers through BitmapConsumer or ErrorConsumer. It
 * records the subscription in a pool keyed by uri, and cancelLoad disposes and drops that entry.
 */
package com.quabevik.appwidget

import android.graphics.Bitmap
import io.reactivex.Maybe
import io.reactivex.MaybeEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import timber.log.Timber
import java.util.WeakHashMap

class ImageDownloader(loadCallback: BitmapLoader) {

    interface BitmapLoader {
        fun loadBitmap(uri: String): Bitmap?
    }

    interface DownloadListener {
        fun onBitmapLoaded(bitmap: Bitmap)
        fun onLoadFailed(e: Throwable?)
    }

    /**
     * Keyed weakly by uri. An entry leaves only through cancelLoad or when its key is collected,
     * and while it is present loadImage ignores later requests for the same uri.
     */
    private val loadTaskPool = WeakHashMap<String, Disposable>()
    private lateinit var uri: String
    private var loadTask: Disposable = Disposables.disposed()
    private val loader: BitmapLoader = loadCallback

    fun loadImage(uri: String?, listener: DownloadListener) {
        uri?.let { uri ->
            this.uri = uri
            if (loadTaskPool.containsKey(uri))
                return

            loadTask = Maybe.create<Bitmap> { e -> getBitmap(e, uri) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(BitmapConsumer(listener), ErrorConsumer(listener))

            loadTaskPool[uri] = loadTask
        }
    }

    private fun getBitmap(e: MaybeEmitter<Bitmap>, uri: String) {
        // The emitter is checked before the load, after it, and in the catch, so a task disposed
        // by cancelLoad delivers nothing to its listener.
        if (e.isDisposed)
            return

        try {
            loader.loadBitmap(uri)?.let {
                if (e.isDisposed)
                    return

                e.onSuccess(it)
            }
        } catch (ex: Exception) {
            if (e.isDisposed)
                return

            e.onError(ex)
        }
    }

    fun cancelLoad(uri: String?) {
        uri?.let {
            loadTaskPool[uri]?.dispose()
            loadTaskPool.remove(uri)
        }
    }

    class BitmapConsumer<T: Any>(private val listener: DownloadListener): Consumer<T> {
        override fun accept(t: T) {
            (t as Bitmap?).let {
                if (it == null)
                    listener.onLoadFailed(null)
                else
                    listener.onBitmapLoaded(it)
            }
        }
    }

    class ErrorConsumer<T: Any>(private val listener: DownloadListener): Consumer<T> {
        override fun accept(e: T) {
            e as Throwable
            Timber.w(e)
            listener.onLoadFailed(e)
        }
    }


}
