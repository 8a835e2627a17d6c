/*
 * Holds a server's registration options reply, decoded by kotlinx.serialization, and turns it into
 * Play Services FIDO2 creation options. Only status and errorMessage are required in the payload,
 * and every other field is null when absent. toCreationOptions reads those fields and feeds a
 * PublicKeyCredentialCreationOptions builder, converting strings to bytes and milliseconds to
 * seconds along the way. The attestation field is decoded through the custom
 * AttestationConveyancePreferenceSerializer.
 */
package jp.co.weltalin.cybevio.sso.fido.response

import android.util.Base64
import com.google.android.gms.fido.fido2.api.common.AttestationConveyancePreference
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialCreationOptions
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialDescriptor
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialParameters
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialRpEntity
import com.google.android.gms.fido.fido2.api.common.PublicKeyCredentialUserEntity
import com.google.android.gms.fido.fido2.api.common.AuthenticatorSelectionCriteria
import fido.AttestationConveyancePreferenceSerializer
import kotlinx.serialization.Serializable

@Serializable
data class AttestationOptionsResponse(
    val status: String,
    val errorMessage: String,
    val rp: Rp? = null,
    val user: User? = null,
    val challenge: String? = null,
    val pubKeyCredParams: List<PubKeyCredParam>? = null,
    val timeout: Double? = null,
    val excludeCredentials: List<ExcludeCredential>? = null,
    val authenticatorSelection: AuthenticatorSelection? = null,
    @Serializable(with = AttestationConveyancePreferenceSerializer::class)
    val attestation: AttestationConveyancePreference? = null,
) {
    /**
     * Every field except attestation is unwrapped with !!, so a reply missing any of them makes
     * this throw NullPointerException.
     */
    fun toCreationOptions(): PublicKeyCredentialCreationOptions {
        val publicKeyCredentialParameters = pubKeyCredParams!!.map {
            PublicKeyCredentialParameters(it.type, it.alg)
        }

        // The user id becomes its raw UTF-8 string bytes rather than being Base64-decoded like the
        // excluded credential ids below, and the icon is passed as an empty string.
        val publicKeyCredentialUserEntity = PublicKeyCredentialUserEntity(
            user!!.id.toByteArray(), user.name, "", user.displayName
        )

        val publicKeyCredentialDescriptors = excludeCredentials!!.map {
            PublicKeyCredentialDescriptor(
                it.type,
                Base64.decode(it.id, Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP),
                it.transports
            )
        }

        val authenticatorSelectionCriteria = AuthenticatorSelectionCriteria.Builder()
            .setAttachment(authenticatorSelection!!.authenticatorAttachment)
            .build()

        return PublicKeyCredentialCreationOptions.Builder()
            .setRp(PublicKeyCredentialRpEntity(rp!!.id, rp.name, null))
            .setUser(publicKeyCredentialUserEntity)
            .setChallenge(challenge!!.toByteArray())
            .setParameters(publicKeyCredentialParameters)
            .setTimeoutSeconds(timeout!!.div(1000))
            .setExcludeList(publicKeyCredentialDescriptors)
            .setAuthenticatorSelection(authenticatorSelectionCriteria)
            .setAttestationConveyancePreference(attestation)
            .build()
    }
}
