/*
 * Lets kotlinx.serialization read a JSON string field into a Play Services FIDO Attachment:
 * decoding reads the string and hands it to Attachment.fromString, and encoding writes nothing.
 */
package fido

import com.google.android.gms.fido.fido2.api.common.Attachment
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object AttachmentSerializer : KSerializer<Attachment> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("authenticatorAttachment", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: Attachment) {
        // シリアライズは行わない
    }
    /**
     * Any error fromString raises for an unrecognised name is not caught here.
     */
    override fun deserialize(decoder: Decoder): Attachment {
        return Attachment.fromString(decoder.decodeString())
    }
}
