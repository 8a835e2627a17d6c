package fenrevio.convert

import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import logging.ErrorLogger
import app.dalnotia.FenrevioStore
import app.deviceid.UiRunnable

class RetryingLoader(
    val source: FenrevioStore
) {

    fun load(): Disposable {
        // UiRunnable's default case downloads the template's zip, then its XML, into the store's folder.
        val loader = Completable.fromAction(UiRunnable(this, 5))
        // retry(3) resubscribes after each failure, so the download runs at most four times and only the
        // last error is reported.
        return loader
            .subscribeOn(Schedulers.io())
            .retry(3)
            .subscribe(
                {
                },
                { error ->
                    ErrorLogger.report(error)
                }
            )
    }
}
