package download

import android.graphics.Bitmap
import app.fenrevio.icons.IconCache
import app.fenrevio.icons.IconDownloader
import com.quabevik.aqua.launcher.app.LauncherApplication
import com.quabevik.aqua.launcher.model.ImageData
import io.reactivex.Maybe
import io.reactivex.MaybeEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import logging.ErrorLogger

/**
 * Loads the bitmap of an icon image, downloading it into the icon store first when it is not
 * there yet. The callback runs on the main thread with the bitmap, or with null when nothing
 * could be loaded or the load failed.
 */
class ImageDownloadTask(private val data: ImageData, @JvmField val callback: ((Bitmap?) -> Unit)?) {

    fun subscribe(emitter: MaybeEmitter<Bitmap>) {
        val iconManager = LauncherApplication.AppRuntime.getInstance().iconManager
        val uri = data.uri
        val iconCache = IconCache(iconManager, IconDownloader(), null)
        if (!iconCache.isCached(uri)) {
            iconCache.saveMyIcon(uri, null)
        }
        val bitmap = iconManager.loadIconResult(uri)?.bitmap
        if (bitmap != null) emitter.onSuccess(bitmap) else emitter.onComplete()
    }

    fun start(): Disposable {
        return Maybe.create<Bitmap> { subscribe(it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ callback?.invoke(it) }, {
                ErrorLogger.log(it)
                callback?.invoke(null)
            }, { callback?.invoke(null) })
    }
}
