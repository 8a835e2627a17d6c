/*
 * An abstract decoder base. Subclasses supply only the byte, short, long and int reads. The float,
 * double, boolean, char, string and enum reads fail through throwUntypedError. Structure and
 * inline reads return this same instance, so nested values come through the same primitive reads.
 * Element reads ignore the descriptor and index and forward to the matching single-value read.
 * Element-index lookups always report -1.
 */
package cf

import android.view.View
import kotlin.reflect.jvm.internal.impl.descriptors.CallableMemberDescriptor
import kotlinx.serialization.SerializationException
import kotlinx.serialization.a_2
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder

abstract class e_2 : Decoder, dj.a_2, mc.c_2 {

    abstract fun isViewAttached(): Boolean
    abstract override fun K(): Byte

    abstract override fun L(): Short

    abstract override fun u(): Long

    abstract override fun l(): Int
    override fun N(): Float {
        throwUntypedError()
        // Reached only if a subclass overrides throwUntypedError so that it returns. The read then
        // still fails, with NullPointerException.
        throw NullPointerException()
    }

    override fun Q(): Double {
        throwUntypedError()
        throw NullPointerException()
    }

    abstract fun getViewAt(pos: Int): View
    override fun <T> z(c: Class<T>): Set<T> {
        // The cast to Set<T> is unchecked because of type erasure. A wrong element type only fails
        // later, when an element is used.
        return o(c).get() as Set<T>
    }

    abstract fun onMemberDescriptor(memberDescriptor: CallableMemberDescriptor?)
    abstract fun onMemberDescriptorPair(
        internalDescriptor: CallableMemberDescriptor?,
        concreteDescriptor: CallableMemberDescriptor?
    )

    override fun e(): Boolean {
        throwUntypedError()
        throw NullPointerException()
    }

    override fun f(): Char {
        throwUntypedError()
        throw NullPointerException()
    }

    override fun q(): String {
        throwUntypedError()
        throw NullPointerException()
    }

    /**
     * The same instance is returned, so an inline value is decoded by the same primitive reads.
     */
    override fun G(inlineDescriptor: SerialDescriptor): Decoder = this

    override fun E(): Boolean = false

    override fun n(): Nothing? = null

    override fun g(enumDescriptor: SerialDescriptor): Int {
        throwUntypedError()
        throw NullPointerException()
    }

    override fun c(descriptor: SerialDescriptor): dj.a_2 = this

    override fun a(descriptor: SerialDescriptor) {}

    /**
     * Always returns -1 after the call, whatever the descriptor holds.
     */
    override fun r(descriptor: SerialDescriptor): Int {
        dj.a_2.a_3.a(descriptor)
        return -1
    }

    /**
     * The result of deserialize is cast to T without a runtime check.
     */
    override fun <T> J(deserializer: a_2<T>): T {
        return deserializer.deserialize(this) as T
    }

    open fun setOverriddenDescriptors(
        descriptor: CallableMemberDescriptor,
        overridden: Collection<CallableMemberDescriptor>
    ) {
        descriptor
            .q0(overridden)
    }

    override fun x(): Boolean {
        return true
    }

    /**
     * The descriptor and index are ignored here and in the element reads below. Each one simply
     * performs the next matching primitive read.
     */
    override fun h(descriptor: SerialDescriptor, index: Int): Long {
        return u()
    }

    override fun t(descriptor: SerialDescriptor, index: Int): Byte {
        return K()
    }

    override fun B(descriptor: SerialDescriptor, index: Int): Short {
        return L()
    }

    override fun m(descriptor: SerialDescriptor, index: Int): Int {
        return l()
    }

    override fun P(descriptor: SerialDescriptor, index: Int): Float {
        return N()
    }

    override fun I(descriptor: SerialDescriptor, index: Int): Double {
        return Q()
    }

    override fun s(descriptor: SerialDescriptor, index: Int): Char {
        return f()
    }

    override fun v(descriptor: SerialDescriptor, index: Int): Boolean {
        return e()
    }

    override fun w(descriptor: SerialDescriptor, index: Int): String {
        return q()
    }

    /**
     * previousValue is discarded; the value is always decoded fresh.
     */
    override fun <T> p(
        descriptor: SerialDescriptor,
        index: Int,
        deserializer: a_2<T>,
        previousValue: T
    ): T {
        return J(deserializer)
    }

    /**
     * Because x() returns true here, the condition holds whatever the descriptor says, and J is
     * always called. n() is used only if a subclass makes x() return false and the descriptor's
     * c() is also false.
     */
    override fun <T : Any?> y(
        descriptor: SerialDescriptor, index: Int,
        deserializer: a_2<T>, previousValue: T?
    ): T? = if (deserializer.descriptor.c() || x()) J(deserializer) else n()

    /**
     * Declared to return Any but never returns in this class. The message names the runtime class.
     */
    open fun throwUntypedError(): Any =
        throw SerializationException("${this::class} can't retrieve untyped values")

    /**
     * A null result from j(c) gives null. Otherwise the provider's value is cast to T? without a
     * runtime check.
     */
    override fun <T> get(c: Class<T>): T? {
        val provider = j(c)
        return if (provider == null) null else provider.get() as T?
    }
}
