/*
 * Serializable allowed-credential entry with a type, an id and the Play Services FIDO transports.
 */
package jp.co.weltalin.cybevio.sso.fido.response

import com.google.android.gms.fido.common.Transport
import fido.TransportListSerializer
import kotlinx.serialization.Serializable

@Serializable
data class AllowCredential(
    val type: String,
    val id: String,
    @Serializable(with = TransportListSerializer::class)
    val transports: List<Transport>
)
