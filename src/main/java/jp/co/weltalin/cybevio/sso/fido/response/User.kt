package jp.co.weltalin.cybevio.sso.fido.response

import kotlinx.serialization.Serializable

/**
 * User
 *
 * @property id ユーザー識別子
 * @property name ユーザー名
 * @property displayName ユーザーの表示名
 */
@Serializable
data class User(
    val id: String,
    val name: String,
    val displayName: String
)
