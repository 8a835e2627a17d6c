/*
 * Loads the gallery's image list off the main thread with RxJava. The task built from this loader
 * runs on the IO scheduler, and its result is delivered on the main thread to a consumer that
 * wraps the caller's listener. e_2.Q is passed as the error callback, and the returned Disposable
 * lets the caller stop delivery.
 */
package com.quabevik.aqua.launcher.app.view.uploadwallpaper.gallery

import android.content.Context
import androidx.room.e_2
import com.quabevik.aqua.launcher.app.fenrevio.previous.FenreVioResultConsumer
import com.quabevik.aqua.launcher.app.otherlauncher.LauncherTask
import com.quabevik.aqua.launcher.model.SingleImage
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.internal.operators.single.SingleFromCallable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Callable

class GalleryImageLoader(val context: Context) {
    fun loadImages(imagesPayloadListener: (ArrayList<SingleImage>) -> Unit): Disposable {
        @Suppress("UNCHECKED_CAST")
        return SingleFromCallable(LauncherTask(this, 3) as Callable<ArrayList<SingleImage>>)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(FenreVioResultConsumer(imagesPayloadListener, 1), e_2.Q)
    }


}
