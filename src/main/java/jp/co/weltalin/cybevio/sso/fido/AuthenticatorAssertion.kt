package jp.co.weltalin.cybevio.sso.fido

/** Assertionレスポンス */
data class AuthenticatorAssertion(
    val keyId: String,
    val signature: String,
    val authenticatorData: String,
    val clientDataJSON: String
)
