/*
 * Relays SSO events to an optional SsoLoginListener and holds a LiveData map for tracking events.
 * Each notify method forwards to the listener when one is set and does nothing otherwise. Callers
 * such as SwitchAccountActivity post to trackingData.
 */
package jp.co.weltalin.cybevio.sso

import androidx.lifecycle.MutableLiveData
import ult.LinkData

/**
 * トラッキング用のデータとリスナーへの通知を中継する
 */
class SsoTracker {
    /**
     * トラッキングのためのLiveData
     */
    @JvmField
    val trackingData = MutableLiveData<Map<String, Any>>()

    /**
     * A plain field for Java callers; null silences every notification.
     */
    @JvmField
    var listener: SsoLoginListener? = null

    /**
     * ローディングのON/OFFの通知
     */
    fun setLoading(isLoading: Boolean) {
        listener?.onProgressChanged(isLoading)
    }

    /**
     * クリックの通知
     */
    fun sendClick(sec: String, slk: String, pos: String) {
        listener?.onClick(sec, slk, pos)
    }

    /**
     * ブラウザーログイン同期の失敗の通知。キャンセルは onCancel、それ以外は onLoginFailure
     */
    fun onAuthorizationFailed(isCancel: Boolean) {
        if (isCancel) listener?.onCancel() else listener?.onLoginFailure(SSOLoginTypeDetail.BROWSER_LOGIN_SYNC)
    }

    /**
     * ページビューの通知
     */
    fun sendPageView(map: Map<String, String>?, linkDataList: List<LinkData>) {
        listener?.onPageView(map, linkDataList)
    }
}
