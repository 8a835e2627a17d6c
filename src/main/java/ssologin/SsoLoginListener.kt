package ssologin

import android.content.Context
import jp.co.weltalin.cybevio.YJLoginManager
import jp.co.weltalin.cybevio.sso.SSOLoginTypeDetail
import jp.co.weltalin.cybevio.sso.c_2
import logging.ErrorLogger
import app.text.TextBuilders

/**
 * Writes debug log lines for SSO login outcomes: a label, the detail value, a space, then
 * loginManager.p(context).
 */
class SsoLoginListener(
    private val loginManager: YJLoginManager,
    private val context: Context
) : c_2() {

    /**
     * Failure path. Only logs and changes no state.
     */
    override fun u0(detail: SSOLoginTypeDetail) {
        ErrorLogger.logger.d(TextBuilders.startBuilder("login failure ")
                .append(detail.value)
                .append(' ')
                .append(loginManager.p(context))
                .toString())
    }

    override fun y(detail: SSOLoginTypeDetail) {
        ErrorLogger.logger.d(TextBuilders.startBuilder("login success ")
                .append(detail.value)
                .append(' ')
                .append(loginManager.p(context))
                .toString())
    }
}
