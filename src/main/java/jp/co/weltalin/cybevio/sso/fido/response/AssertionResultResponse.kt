/*
 * Holds the server's assertion-result reply; url defaults to null when the field is absent.
 */
package jp.co.weltalin.cybevio.sso.fido.response

import kotlinx.serialization.Serializable

@Serializable
internal data class AssertionResultResponse(
    val status: String,
    val errorMessage: String,
    val url: String? = null
)
