/*
 * Request body pairing assertionInfo with ckey; the remaining fields default to fixed strings.
 */
package jp.co.weltalin.cybevio.sso.fido.request

import kotlinx.serialization.Serializable

@Serializable
internal data class AssertionResultRequest(
    val type: String = "cybevio",
    val assertionInfo: AssertionInfo,
    val redirectUrl: String = "https://auth.example/v2/authorization",
    val ckey: String,
    val src: String = "yconnectv2",
)
