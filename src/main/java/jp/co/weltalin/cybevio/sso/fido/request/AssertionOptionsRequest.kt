/*
 * Serializable request for assertion options built from session and ckey; kotlinx Json leaves out
 * type and os at their defaults unless encodeDefaults is set.
 */
package jp.co.weltalin.cybevio.sso.fido.request

import kotlinx.serialization.Serializable

@Serializable
internal data class AssertionOptionsRequest(
    val type: String = "cybevio",
    val session: String,
    val ckey: String,
    val os: String = "Android"
)
