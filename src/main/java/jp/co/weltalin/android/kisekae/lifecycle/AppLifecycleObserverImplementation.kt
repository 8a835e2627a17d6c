package jp.co.weltalin.android.kisekae.lifecycle

import androidx.annotation.Keep
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import vh.c_2

/**
 * アプリのライフサイクルを監視する
 */
@Keep
class AppLifecycleObserverImplementation : LifecycleObserver {

    /**
     * 最前面に移行した
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onAppForegrounded() {
        // c_2.I is true from ON_START until the next ON_STOP, and false after that.
        c_2.I = true
    }

    /**
     * 最背面に移行した
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackgrounded() {
        c_2.I = false
    }
}
