/*
 * Declares the element-by-element reading side of a kotlinx.serialization composite decoder. A
 * caller loops on decodeElementIndex, reads each element with the typed method for that index, and
 * finishes with endStructure.
 */
package serialization

import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.descriptors.SerialDescriptor

interface SerialDecoder {
    fun getSerializersModule(): SerializersModule

    /**
     * Returns the next element index to read; -1, kotlinx.serialization's DECODE_DONE, ends the
     * loop.
     */
    fun decodeElementIndex(descriptor: SerialDescriptor): Int

    /**
     * Reports whether the next value is non-null, so a nullable element can be read or taken as
     * null.
     */
    fun decodeNotNullMark(): Boolean

    fun decodeBooleanElement(descriptor: SerialDescriptor, index: Int): Boolean

    fun decodeByteElement(descriptor: SerialDescriptor, index: Int): Byte

    fun decodeCharElement(descriptor: SerialDescriptor, index: Int): Char

    fun decodeCollectionSize(descriptor: SerialDescriptor): Int


    fun decodeDoubleElement(descriptor: SerialDescriptor, index: Int): Double


    fun decodeFloatElement(descriptor: SerialDescriptor, index: Int): Float

    fun decodeIntElement(descriptor: SerialDescriptor, index: Int): Int

    fun decodeLongElement(descriptor: SerialDescriptor, index: Int): Long

    /**
     * previousValue lets a decoder merge into a value already read for the same index.
     */
    fun <T> decodeNullableSerializableElement(
        descriptor: SerialDescriptor, index: Int, deserializer: DeserializationStrategy<T>,
        previousValue: T?
    ): T?

    fun <T> decodeSerializableElement(
        descriptor: SerialDescriptor, index: Int, deserializer: DeserializationStrategy<T>,
        previousValue: T?
    ): T

    fun decodeShortElement(descriptor: SerialDescriptor, index: Int): Short

    fun decodeStringElement(descriptor: SerialDescriptor, index: Int): String

    fun endStructure(descriptor: SerialDescriptor)

    /**
     * Static helpers for default-argument call paths. decodeSerializableElement ignores mask and
     * marker, and decodeElementIndex ignores its descriptor and always returns -1, the end of the
     * structure.
     */
    object CompositeDecoderDefaults {
        // Decodes the element without a previous value
        @JvmStatic
        fun <T> decodeSerializableElement(
            decoder: SerialDecoder, descriptor: SerialDescriptor, index: Int,
            deserializer: DeserializationStrategy<T>, previousValue: T?, mask: Int, marker: Any?
        ): T {
            // previousValue is replaced by null, so no merge happens through this path.
            return decoder.decodeSerializableElement(descriptor, index, deserializer, null)
        }

        @JvmStatic
        fun decodeElementIndex(descriptor: SerialDescriptor): Int {
            return -1
        }
    }
}
