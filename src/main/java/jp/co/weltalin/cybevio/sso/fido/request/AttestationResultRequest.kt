/*
 * Request body sending credentialInfo, dispName and ckey; the other five fields default to fixed
 * strings.
 */
package jp.co.weltalin.cybevio.sso.fido.request

import kotlinx.serialization.Serializable

/**
 * Default values are left out of the encoded output unless the Json configuration enables
 * encodeDefaults.
 */
@Serializable
data class AttestationResultRequest(
    val credentialInfo: CredentialInfo,
    val redirectUrl: String = "https://auth.example/v2/authorization",
    val dispName: String,
    val from: String = "app_cushion",
    val os: String = "Android",
    val type: String = "cybevio",
    val ckey: String,
    val src: String = "yconnectv2",
)
