/*
 * Wraps a function that accepts Runnables; BitmapCallback sends all of its view updates through
 * it.
 */
package jp.co.weltalin.android.kisekae.referral

class MainThreadDispatcher internal constructor(
    val poster: (Runnable) -> Unit
)
