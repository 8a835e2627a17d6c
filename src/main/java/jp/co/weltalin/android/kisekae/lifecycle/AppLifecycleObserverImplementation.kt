package jp.co.weltalin.android.kisekae.lifecycle

import androidx.annotation.Keep
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import vh.AppForegroundState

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
        // AppForegroundState.isForeground is true from ON_START until the next ON_STOP, and false after that.
        AppForegroundState.isForeground = true
    }

    /**
     * 最背面に移行した
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onAppBackgrounded() {
        AppForegroundState.isForeground = false
    }
}
