package jp.co.weltalin.cybevio.sso

/**
 * Why switching the account failed; msg is the exception message.
 */
enum class SwitchAccountError(val msg: String) {
    NETWORK_ERROR("A network error occurred."),
    SYSTEM_SERVER_ERROR("The server returned an error."),
    NEED_RELOGIN_ERROR("Login is required again.")
}
