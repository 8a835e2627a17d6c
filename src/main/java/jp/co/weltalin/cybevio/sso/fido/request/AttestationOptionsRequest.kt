/*
 * Request body sending session and ckey; type defaults to a fixed string.
 */
package jp.co.weltalin.cybevio.sso.fido.request

import kotlinx.serialization.Serializable

@Serializable
data class AttestationOptionsRequest(
    val type: String = "cybevio",
    val session: String,
    val ckey: String
)
