package jp.co.weltalin.cybevio.sso.fido

/**
 * Why a request of FidoRepository failed.
 */
enum class FidoRepositoryError {
    REQUEST_ERROR,
    PARSE_RESPONSE_ERROR,
    NOT_FOUND_LOCATION_HEADER_ERROR,
    NOT_FOUND_SESSION_ERROR,
    NOT_GRANT_URL,
    PARSE_CALLBACK_URI_ERROR
}
