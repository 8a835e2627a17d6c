/*
 * Wraps a d_2 value and reports its m() as type and in toString. Equality and hash depend only on
 * the wrapped value, and the other constructor argument is not kept.
 */
package app.reflect.classtype

import kotlin.reflect.jvm.internal.impl.descriptors.d_2
import kotlin.reflect.jvm.internal.impl.types.u_2

open class ClassDescriptorType(
    classDescriptor: d_2,
    other: ClassDescriptorType?
) : DescriptorBase, DescriptorHolder {
    final override val descriptor: d_2 = classDescriptor
    /**
     * A second name for descriptor; both refer to the same object.
     */
    val classDescriptor = descriptor

    override val type: u_2 get() {
        return classDescriptor.m()
    }

    override fun equals(o: Any?): Boolean {
        // Null or any other type gives null on the right, so the result is false.
        return classDescriptor == (o as? ClassDescriptorType)?.classDescriptor
    }

    override fun hashCode(): Int {
        return classDescriptor.hashCode()
    }

    override fun toString(): String {
        return StringBuilder("Class{")
            .append(classDescriptor.m())
            .append('}')
            .toString()
    }
}
