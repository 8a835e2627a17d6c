/*
 * A DescriptorBase that can report its own u_2 value through ownType.
 */
package app.reflect.classtype

import kotlin.reflect.jvm.internal.impl.types.u_2

interface TypedDescriptor : DescriptorBase {
    fun ownType(): u_2
}
