/*
 * Issues login cookies in two network steps: fetch a nonce, then exchange it and the current
 * cookies for new cookies, which are saved. Each failure maps to an IssueCookieError wrapped in
 * IssueCookieException. issueSwitchCookie first checks login state and reads the token, nonce,
 * scheme and client ID from the shared stores before it builds the request.
 * SwitchAccountViewModel.switchAccount follows the same nonce and cookie steps but also saves the
 * login yid.
 */
package jp.co.weltalin.cybevio.sso

import android.content.Context
import java.io.IOException
import jp.co.weltalin.cybevio.YJLoginManager
import app.oidc.IdToken
import request.IssueCookieRequest
import account.store.AccountStore
import app.util3.CommonUtils2

internal class IssueCookieHelper {
    companion object {
        private val tokenStore = AccountStore.getInstance()
        private val loginManager = YJLoginManager.getInstance()

        @Throws(IssueCookieException::class)
        fun issueCookie(context: Context, request: IssueCookieRequest) {
            // An IOException on either network call becomes NETWORK_ERROR, and a null or empty
            // reply becomes SYSTEM_SERVER_ERROR.
            val nonce = try {
                request.fetchNonce()
            } catch (e: IOException) {
                throw IssueCookieException(
                    IssueCookieError.NETWORK_ERROR
                )
            }

            if (nonce == null || nonce.isEmpty()) {
                // nonceが空の場合はエラー
                throw IssueCookieException(
                    IssueCookieError.SYSTEM_SERVER_ERROR
                )
            } else {
                if (request.hasError(nonce)) {
                    // nonceが空ではないが要求されたの引数の取得自体にエラー
                    val errorCode = request.getErrorCode(nonce)
                    // For example, an error code of "10999" is treated as needing re-login, while
                    // "11000" or a missing code is a system error.
                    if (errorCode != null && errorCode.toInt() < 11000) {
                        // リログインとみなす
                        throw IssueCookieException(IssueCookieError.NEED_RELOGIN_ERROR)
                    } else {
                        // システムエラ－
                        throw IssueCookieException(
                            IssueCookieError.SYSTEM_SERVER_ERROR
                        )
                    }
                }

                // The current cookies are sent with the nonce. Only a non-empty result is written
                // back, so a failed exchange leaves the stored cookies as they were.
                val cookies = CommonUtils2.getYahooCookie(context)
                val newCookies = try {
                    request.fetchCookies(nonce, cookies)
                } catch (e: IOException) {
                    throw IssueCookieException(IssueCookieError.NETWORK_ERROR)
                }
                if (newCookies == null || newCookies.isEmpty()) {
                    // newCookiesが空の場合はエラー
                    throw IssueCookieException(IssueCookieError.SYSTEM_SERVER_ERROR)
                }
                CommonUtils2.setCookies(context, newCookies)
            }
        }

        /**
         * アカウント切り替え用のCookieを発行
         */
        @Synchronized
        fun issueSwitchCookie(
            context: Context
        ) {
            // @Synchronized locks the companion object, so concurrent callers run one at a time. A
            // logged-out user causes a throw, while a logged-in and verified user returns without
            // any request.
            if (!YJLoginManager.isLoggedIn(context)) {
                throw IssueCookieException(IssueCookieError.NATIVE_LOGGED_OUT_ERROR)
            }

            if (!YJLoginManager.isLoggedInAndVerified(context)) {
                // Each required value is read in turn, and the first missing one throws its own
                // INVALID_* error.
                val yid = loginManager.getIdTokenValue(context) ?: throw IssueCookieException(IssueCookieError.INVALID_YID_ERROR)
                val idToken = tokenStore.getIdTokenStringForYid(context, yid) ?: throw IssueCookieException(IssueCookieError.INVALID_IDTOKEN_ERROR)
                val nonce = tokenStore.getSharedSnonce(context) ?: throw IssueCookieException(IssueCookieError.INVALID_SNONCE_ERROR)
                val customScheme = loginManager.customUriScheme ?: throw IssueCookieException(IssueCookieError.INVALID_CUSTOM_URI_SCHEME_ERROR)
                val clientId = loginManager.clientId ?: throw IssueCookieException(IssueCookieError.INVALID_CLIENT_ID_ERROR)

                val version = IdToken(idToken).version
                val request = IssueCookieRequest(
                    idToken = idToken,
                    nonce = nonce,
                    display = "suggest",
                    customUriScheme = customScheme,
                    clientId = clientId,
                    sdkVersion = "6.7.4",
                    loginTypeDetail = SSOLoginTypeDetail.SWITCH_ACCOUNT,
                    version = version
                )

                issueCookie(context, request)
            }
        }
    }
}
