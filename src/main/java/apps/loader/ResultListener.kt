/*
 * Callback for app searches: the resolved kind with its apps, or a failure.
 */
package apps.loader

interface ResultListener {
    fun onLoaded(appKind: String?, apps: Collection<AppEntry>)
    fun onError(t: Throwable)
}
