/*
 * Holds a context, a referrer string and a listener, all in mutable properties, with savedReferrer
 * starting as null. fetchReferrer runs one RxJava job whose result or error goes to separate
 * handlers, each given this instance.
 */
package app.referrer

import android.annotation.SuppressLint
import android.content.Context
import apps.loader.BackgroundTask
import app.dispatch.DispatchAdapter
import com.quabevik.aqua.launcher.app.settings.SettingsCallbackRouter

class ReferrerFetcher(
    context1: Context?,
    referrerString: String,
    listener: ReferrerListener?
) {
    var context: Context?
    var referrerString: String
    var listener: ReferrerListener?
    var savedReferrer: String? = null

    init {
        this.context = context1
        this.referrerString = referrerString
        this.listener = listener
    }

    @SuppressLint("CheckResult")
    fun fetchReferrer() {
        // BackgroundTask runs as the callable on Schedulers.io(). The success handler
        // SettingsCallbackRouter and the error handler DispatchAdapter are both invoked on the
        // Android main thread. The subscribe result is discarded, which the CheckResult
        // suppression covers.
        io.reactivex.internal.operators.single.SingleFromCallable(BackgroundTask(this, 7))
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(SettingsCallbackRouter(this, 13), DispatchAdapter(this, 5))
    }

    interface ReferrerListener {
        fun onSuccess()
        fun onFailure(referrerString: String)
    }

}
