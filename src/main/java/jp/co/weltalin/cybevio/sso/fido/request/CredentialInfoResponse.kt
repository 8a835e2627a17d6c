/*
 * Serializable response part holding the client data JSON and the attestation object as strings.
 */
package jp.co.weltalin.cybevio.sso.fido.request

import kotlinx.serialization.Serializable

@Serializable
data class CredentialInfoResponse(val clientDataJSON: String, val attestationObject: String)
