/*
 * Serializable request credential with ids, a nested attestation response, and a type that
 * defaults to public-key.
 */
package jp.co.weltalin.cybevio.sso.fido.request

import kotlinx.serialization.Serializable

@Serializable
data class CredentialInfo(val id: String, val rawId: String, val response: CredentialInfoResponse, val type: String = "public-key")
