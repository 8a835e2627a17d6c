/*
 * Names each way a passkey sign-in can fail, in the same grouping as FidoRegisterError. A missing
 * registered key stands where registration has its key limit, and assertion options replace
 * attestation options. There is no invalid-state or unknown cause. Declaration order fixes the
 * ordinals, so moving a constant shifts those after it.
 */
package jp.co.weltalin.cybevio.sso.fido

/**
 * Why a FIDO sign-in failed; msg is the exception message.
 */
enum class FidoSignError(val msg: String) {
    NOT_AVAILABLE_ERROR("FIDO is not available on this device."),
    NOT_LOGGED_IN_ERROR("Not logged in."),
    FETCH_SESSION_ERROR("Failed to fetch the session."),
    INVALID_COOKIE_ERROR("The cookie is invalid."),
    FETCH_ASSERTION_OPTIONS_ERROR("Failed to fetch the assertion options."),
    PARSE_ASSERTION_OPTIONS_ERROR("Failed to parse the assertion options."),
    NOT_FOUND_KEYID_ERROR("No registered key was found."),
    LIMIT_ANTISM_OVER_ERROR("Too many sign-in requests."),
    ISSUE_PENDING_INTENT_ERROR("Failed to issue the pending intent."),
    SIGN_RESULT_CANCELED("The sign-in screen was closed."),
    SIGN_CANCEL_ERROR("The sign-in was canceled."),
    SIGN_TIMEOUT_ERROR("The sign-in timed out."),
    SIGN_NOT_ALLOWED_ERROR("The key is not allowed."),
    SIGN_CONSTRAINT_ERROR("The authenticator does not meet the constraints."),
    REQUEST_ASSERTION_RESULT_ERROR("Failed to send the assertion result."),
    LIFECYCLE_ERROR("The activity was recreated before the result returned."),
    SYSTEM_ERROR("A system error occurred.")
}
