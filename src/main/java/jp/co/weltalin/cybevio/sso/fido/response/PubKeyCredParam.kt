package jp.co.weltalin.cybevio.sso.fido.response

import kotlinx.serialization.Serializable

/**
 * PubKeyCredParam
 *
 * @property type credential type
 * @property alg webauthnで利用する公開鍵暗号方式
 */
@Serializable
data class PubKeyCredParam(
    val type: String,
    val alg: Int
)
