package jp.co.weltalin.cybevio.sso.fido

/** Attestationレスポンス */
data class AuthenticatorAttestation(
    val keyId: String,
    val clientDataJSON: String,
    val attestationObject: String
)
