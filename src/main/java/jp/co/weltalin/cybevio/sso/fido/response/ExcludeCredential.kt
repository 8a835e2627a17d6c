package jp.co.weltalin.cybevio.sso.fido.response

import com.google.android.gms.fido.common.Transport
import fido.TransportListSerializer
import kotlinx.serialization.Serializable

/**
 * ExcludeCredential
 *
 * @property type credential type
 * @property id credential ID
 * @property transports 認証できるデバイス
 */
@Serializable
data class ExcludeCredential(
    val type: String,
    val id: String,
    @Serializable(with = TransportListSerializer::class)
    val transports: List<Transport>
)
