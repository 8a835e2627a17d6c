/*
 * Wraps a FidoSignError as an exception whose message is the error's msg, and sorts errors into
 * categories through boolean checks; "not available" covers both the unavailable and the
 * not-logged-in errors.
 */
package jp.co.weltalin.cybevio.sso.fido

data class FidoSignException(
    val error: FidoSignError
) : Exception(error.msg) {
    val isInvalidKey: Boolean
        get() = error == FidoSignError.SIGN_NOT_ALLOWED_ERROR

    val isTimedOut: Boolean
        get() = error == FidoSignError.SIGN_TIMEOUT_ERROR

    val isCancel: Boolean
        get() = error == FidoSignError.SIGN_CANCEL_ERROR

    val isNotAvailable: Boolean
        get() = error == FidoSignError.NOT_AVAILABLE_ERROR || error == FidoSignError.NOT_LOGGED_IN_ERROR

    val isUnregistered: Boolean
        get() = error == FidoSignError.NOT_FOUND_KEYID_ERROR

    val isActivityDestroyed: Boolean
        get() = error == FidoSignError.LIFECYCLE_ERROR
}
