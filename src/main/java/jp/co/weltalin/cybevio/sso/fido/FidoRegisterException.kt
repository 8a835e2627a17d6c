/*
 * Wraps a FidoRegisterError as an exception whose message is the error's msg, with an optional
 * session string, and exposes flags that each test the error for one value, or for three in
 * isLoginRequired. Being a data class, two instances are equal only when both error and session
 * match.
 */
package jp.co.weltalin.cybevio.sso.fido

/**
 * FIDO Register時に発生する例外
 */
data class FidoRegisterException(
    val error: FidoRegisterError,
    val session: String? = null
) : Exception(error.msg) {
    /**
     * Each single-value flag below is true for exactly one FidoRegisterError and false for every
     * other value.
     */
    val isActivityDestroyed: Boolean
        get() = when (error) {
            FidoRegisterError.LIFECYCLE_ERROR -> true
            else -> false
        }

    val isNoBiometricsPrompt: Boolean
        get() = when (error) {
            FidoRegisterError.REGISTER_RESULT_CANCELED -> true
            else -> false
        }

    val isRegisteredNumberLimit: Boolean
        get() = when (error) {
            FidoRegisterError.LIMIT_OVER_ERROR -> true
            else -> false
        }

    val isCancel: Boolean
        get() = when (error) {
            FidoRegisterError.REGISTER_CANCEL_ERROR -> true
            else -> false
        }

    val isTimedOut: Boolean
        get() = when (error) {
            FidoRegisterError.REGISTER_TIMEOUT_ERROR -> true
            else -> false
        }

    /**
     * FidoRegisterActivity.handleFailure checks this flag to update the FIDO log even though
     * registration is reported as failed.
     */
    val isAlreadyCompleted: Boolean
        get() = when (error) {
            FidoRegisterError.REGISTER_INVALID_STATE_ERROR -> true
            else -> false
        }

    val isNotAvailable: Boolean
        get() = when (error) {
            FidoRegisterError.NOT_AVAILABLE_ERROR -> true
            else -> false
        }

    /**
     * ログインが必要なエラーか判定する
     */
    val isLoginRequired: Boolean
        get() = when (error) {
            FidoRegisterError.NOT_LOGGED_IN_ERROR,
            FidoRegisterError.FETCH_SESSION_ERROR,
            FidoRegisterError.INVALID_COOKIE_ERROR -> true
            else -> false
        }
}
