/*
 * Decodes a JSON array of strings into a list of Play Services Transport values, reusing the
 * built-in string-list serializer's descriptor so the field is described as a list of strings;
 * serialize writes nothing.
 */
package fido

import com.google.android.gms.fido.common.Transport
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

internal object TransportListSerializer : KSerializer<List<Transport>> {

    private val listSerializer: KSerializer<List<String>> = ListSerializer(String.serializer())
    override val descriptor: SerialDescriptor = listSerializer.descriptor
    override fun serialize(encoder: Encoder, value: List<Transport>) {
        // シリアライズは行わない
    }

    /**
     * Elements are mapped in order, one Transport per string, so an empty array yields an empty
     * list.
     */
    override fun deserialize(decoder: Decoder): List<Transport> {
        return decoder.decodeSerializableValue(listSerializer).map { Transport.fromString(it) }
    }
}
