/*
 * Holds the server's assertion-options reply, read through kotlinx.serialization, and turns it
 * into the Play Services FIDO2 request options needed to start a sign-in assertion.
 */
package jp.co.weltalin.cybevio.sso.fido.response

import android.util.Base64
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialDescriptor
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialRequestOptions
import kotlinx.serialization.Serializable

@Serializable
internal data class AssertionOptionsResponse(
    val status: String,
    val errorMessage: String,
    val challenge: String? = null,
    val timeout: Double? = null,
    val rpId: String? = null,
    val allowCredentials: List<AllowCredential>? = null
) {
    /**
     * Throws NullPointerException unless challenge, timeout, rpId and allowCredentials are all
     * present; timeout is taken as milliseconds, so 60000.0 becomes 60.0 seconds.
     */
    fun toRequestOptions(): PublicKeyCredentialRequestOptions {
        // The challenge is passed as the string's UTF-8 bytes, while each credential id is
        // base64url-decoded without padding or line wrapping.
        return PublicKeyCredentialRequestOptions.Builder()
            .setChallenge(challenge!!.toByteArray())
            .setTimeoutSeconds(timeout!! / 1000.0)
            .setRpId(rpId!!)
            .setAllowList(allowCredentials!!.map { cred ->
                PublicKeyCredentialDescriptor(
                    cred.type,
                    Base64.decode(cred.id, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP),
                    cred.transports
                )
            })
            .build()
    }
}
