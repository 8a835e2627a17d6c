/*
 * Serializable pairing of an id with its nested assertion response fields.
 */
package jp.co.weltalin.cybevio.sso.fido.request

import kotlinx.serialization.Serializable

@Serializable
internal data class AssertionInfo(
    val id: String,
    val response: AssertionInfoResponse
)
