package jp.co.weltalin.cybevio.sso.fido

/**
 * What the FIDO2 result intent carries: a response, an error, or neither.
 */
enum class AuthenticatorResponseType {
    RESPONSE,
    ERROR,
    UNDEFINED
}
