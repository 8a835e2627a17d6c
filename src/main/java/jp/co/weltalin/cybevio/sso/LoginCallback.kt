/*
 * Callbacks that a login flow reports through: login start, token request start, token receipt,
 * completion, and failure with its exception.
 */
package jp.co.weltalin.cybevio.sso

/**
 * ログインのコールバック
 */
interface LoginCallback {
    fun onLoginStart()

    fun onTokenRequestStarted()

    fun onLoginComplete()

    /**
     * @param e ログイン失敗時の例外
     */
    fun onLoginFailure(e: YJLoginException)

    fun onTokenReceived(idToken: String)
}
