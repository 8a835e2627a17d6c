/*
 * Names each way a passkey registration can fail, grouped in this order: device and login checks,
 * session and cookie, attestation options, key and request limits, the pending intent, the
 * registration screen's outcome, sending the attestation result, then lifecycle, system and
 * unknown causes. Declaration order fixes each constant's ordinal, so inserting or moving one
 * shifts the ordinals after it.
 */
package jp.co.weltalin.cybevio.sso.fido

/**
 * Why a FIDO registration failed; msg is the exception message.
 */
enum class FidoRegisterError(val msg: String) {
    NOT_AVAILABLE_ERROR("FIDO is not available on this device."),
    NOT_LOGGED_IN_ERROR("Not logged in."),
    FETCH_SESSION_ERROR("Failed to fetch the session."),
    INVALID_COOKIE_ERROR("The cookie is invalid."),
    FETCH_ATTESTATION_OPTIONS_ERROR("Failed to fetch the attestation options."),
    PARSE_ATTESTATION_OPTIONS_ERROR("Failed to parse the attestation options."),
    LIMIT_OVER_ERROR("The number of registered keys is over the limit."),
    LIMIT_ANTISM_OVER_ERROR("Too many registration requests."),
    ISSUE_PENDING_INTENT_ERROR("Failed to issue the pending intent."),
    REGISTER_RESULT_CANCELED("The registration screen was closed."),
    REGISTER_CANCEL_ERROR("The registration was canceled."),
    REGISTER_TIMEOUT_ERROR("The registration timed out."),
    REGISTER_INVALID_STATE_ERROR("The key is already registered."),
    REGISTER_NOT_ALLOWED_ERROR("The registration is not allowed."),
    REGISTER_CONSTRAINT_ERROR("The authenticator does not meet the constraints."),
    REQUEST_ATTESTATION_RESULT_ERROR("Failed to send the attestation result."),
    LIFECYCLE_ERROR("The activity was recreated before the result returned."),
    SYSTEM_ERROR("A system error occurred."),
    /**
     * FidoSignError has no counterpart to this constant; its last constant is SYSTEM_ERROR.
     */
    UNKNOWN_ERROR("An unknown error occurred.")
}
