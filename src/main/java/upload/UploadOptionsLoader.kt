package upload

import android.net.Uri
import com.quabevik.aqua.launcher.app.fenrevio.CategoryBoardsCallable
import com.quabevik.aqua.launcher.app.fenrevio.FenrevioDataHolder
import com.quabevik.aqua.launcher.app.fenrevio.FenrevioLoadCallback
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Loads the upload form's options (style categories, the user's boards and the copyright check of
 * the used my-icons and widgets) off the main thread; the callback runs on the main thread.
 */
object UploadOptionsLoader {
    @JvmStatic
    fun load(iconUris: List<Uri>, panelUris: List<Uri>, widgetUris: List<String>, callback: FenrevioLoadCallback): Disposable =
        Maybe.fromCallable<Any> { CategoryBoardsCallable(iconUris, panelUris, widgetUris, 0).call() }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ callback.onSuccess(it as FenrevioDataHolder) }, { callback.onError(it) })
}
