/*
 * Decodes the JSON attestation string into a Play Services AttestationConveyancePreference for
 * kotlinx.serialization, described as a primitive string named attestation; the serialize side
 * writes nothing.
 */
package fido

import com.google.android.gms.fido.fido2.api.common.AttestationConveyancePreference
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object AttestationConveyancePreferenceSerializer : KSerializer<AttestationConveyancePreference> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("attestation", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: AttestationConveyancePreference) {
        // シリアライズは行わない
    }
    /**
     * The raw string goes unchanged to fromString, so its matching decides which names are
     * accepted, and any error it raises reaches the caller.
     */
    override fun deserialize(decoder: Decoder): AttestationConveyancePreference {
        return AttestationConveyancePreference.fromString(decoder.decodeString())
    }
}
