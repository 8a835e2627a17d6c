package fenrevio.convert

import io.reactivex.Completable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import logging.ErrorLogger
import app.dalnotia.FenrevioStore

class RetryingLoader(
    val source: FenrevioStore
) {

    fun load(): Disposable {
        val loader = Completable.fromCallable { source.load() }
        // retry(3) resubscribes after each failure, so load() runs at most four times and only the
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
