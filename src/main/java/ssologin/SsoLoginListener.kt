/*
 * Turns the SSO SDK's login success and failure callbacks into debug log lines through
 * ErrorLogger. Each line is built fresh and asks YJLoginManager for the ID token value using the
 * stored context.
 */
package ssologin

import android.content.Context
import jp.co.weltalin.cybevio.YJLoginManager
import jp.co.weltalin.cybevio.sso.SSOLoginTypeDetail
import jp.co.weltalin.cybevio.sso.SsoLoginListenerAdapter
import logging.ErrorLogger
import app.text.TextBuilders

/**
 * Writes debug log lines for SSO login outcomes: a label, the detail value, a space, then
 * the login user id.
 */
class SsoLoginListener(
    private val loginManager: YJLoginManager,
    private val context: Context
) : SsoLoginListenerAdapter() {

    /**
     * Both callbacks build lines of the same shape, "login failure " + detail.value + " " + token
     * value, and differ only in the prefix.
     */
    override fun onLoginFailure(detail: SSOLoginTypeDetail) {
        ErrorLogger.logger.d(TextBuilders.startBuilder("login failure ")
                .append(detail.value)
                .append(' ')
                .append(loginManager.getIdTokenValue(context))
                .toString())
    }

    override fun onLoginSuccess(detail: SSOLoginTypeDetail) {
        ErrorLogger.logger.d(TextBuilders.startBuilder("login success ")
                .append(detail.value)
                .append(' ')
                .append(loginManager.getIdTokenValue(context))
                .toString())
    }
}
