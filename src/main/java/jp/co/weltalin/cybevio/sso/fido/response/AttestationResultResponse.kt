/*
 * Carries a server's registration verification result, with an optional url.
 */
package jp.co.weltalin.cybevio.sso.fido.response

import kotlinx.serialization.Serializable

@Serializable
data class AttestationResultResponse(
    val status: String, val errorMessage: String, val url: String? = null
)
