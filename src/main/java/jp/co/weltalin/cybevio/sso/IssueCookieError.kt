/*
 * Enumerates the ways issuing the login cookie can fail, each constant carrying fixed English
 * message text.
 */
package jp.co.weltalin.cybevio.sso

/**
 * Why issuing the login cookie failed; msg is the exception message.
 */
enum class IssueCookieError(val msg: String) {
    NETWORK_ERROR("A network error occurred."),
    SYSTEM_SERVER_ERROR("The server returned an error."),
    NEED_RELOGIN_ERROR("Login is required again."),
    /**
     * From here on, each reason is missing local state or setup, as its message says, rather than
     * a server reply.
     */
    NATIVE_LOGGED_OUT_ERROR("Not logged in."),
    INVALID_YID_ERROR("No login user."),
    INVALID_IDTOKEN_ERROR("No ID token is stored."),
    INVALID_SNONCE_ERROR("No snonce is stored."),
    INVALID_CUSTOM_URI_SCHEME_ERROR("No custom URI scheme is set."),
    INVALID_CLIENT_ID_ERROR("No client ID is set.")
}
