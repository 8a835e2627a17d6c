/*
 * Declares the writing side that matches SerialDecoder. For each element the encoder is asked
 * shouldEncodeElement, then the typed method writes the value at that index, and endStructure
 * closes the structure.
 */
package serialization

import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.descriptors.SerialDescriptor

interface SerialEncoder {

    /**
     * Returning false lets the caller skip writing the element at this index.
     */
    fun shouldEncodeElement(descriptor: SerialDescriptor, index: Int): Boolean


    fun encodeBooleanElement(descriptor: SerialDescriptor, index: Int, value: Boolean)

    fun encodeByteElement(descriptor: SerialDescriptor, index: Int, value: Byte)

    fun encodeCharElement(descriptor: SerialDescriptor, index: Int, value: Char)

    fun encodeDoubleElement(descriptor: SerialDescriptor, index: Int, value: Double)

    fun encodeFloatElement(descriptor: SerialDescriptor, index: Int, value: Float)

    fun encodeIntElement(descriptor: SerialDescriptor, index: Int, value: Int)


    fun encodeLongElement(descriptor: SerialDescriptor, index: Int, value: Long)

    /**
     * Accepts a null value, which encodeSerializableElement below does not.
     */
    fun <T: Any> encodeNullableSerializableElement(
        descriptor: SerialDescriptor, index: Int, serializer: SerializationStrategy<T>,
        value: T?
    )

    fun <T: Any> encodeSerializableElement(
        descriptor: SerialDescriptor, index: Int, serializer: SerializationStrategy<T>,
        value: T
    )

    fun encodeShortElement(descriptor: SerialDescriptor, index: Int, value: Short)

    /**
     * Takes a nullable String, unlike the other primitive methods, which all take non-null values.
     */
    fun encodeStringElement(descriptor: SerialDescriptor, index: Int, value: String?)

    fun endStructure(descriptor: SerialDescriptor)
}
