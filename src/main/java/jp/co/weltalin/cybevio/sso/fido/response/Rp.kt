package jp.co.weltalin.cybevio.sso.fido.response

import kotlinx.serialization.Serializable

/**
 * Rp
 *
 * @property id ドメイン名
 * @property name RPとしての名前
 */
@Serializable
data class Rp(
    val id: String,
    val name: String
)
