package disposal

/**
 * Holds a screen's running background work, so that it is stopped when the screen goes.
 */
class DisposableHolder {
    var disposable: Disposable? = null

    interface Disposable {
        fun cancel()

        fun dispose()
    }
}
