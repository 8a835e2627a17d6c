@file:JvmName("FidoResponseParser")

package parser

import android.content.Intent
import android.util.Base64
import com.google.android.gms.fido.fido2.api.common.AuthenticatorAssertionResponse
import jp.co.weltalin.cybevio.sso.fido.AuthenticatorAssertion

/**
 * Reads the FIDO2 sign-in response of a result intent ("FIDO2_RESPONSE_EXTRA") and encodes its
 * fields as unpadded, single-line, URL-safe Base64. Throws when the extra is missing or unreadable.
 */
fun Intent.parseFidoResponse(): AuthenticatorAssertion {
    val encode = { bytes: ByteArray ->
        Base64.encodeToString(bytes, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP)
    }
    val response = AuthenticatorAssertionResponse.deserializeFromBytes(getByteArrayExtra("FIDO2_RESPONSE_EXTRA")!!)
    return AuthenticatorAssertion(
        keyId = encode(response.keyHandle),
        signature = encode(response.signature),
        authenticatorData = encode(response.authenticatorData),
        clientDataJSON = encode(response.clientDataJSON)
    )
}
