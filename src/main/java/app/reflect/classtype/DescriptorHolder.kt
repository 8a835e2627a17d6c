/*
 * A DescriptorBase that carries a d_2 descriptor, which ClassDescriptorType supplies.
 */
package app.reflect.classtype

import kotlin.reflect.jvm.internal.impl.descriptors.d_2

interface DescriptorHolder : DescriptorBase {
    val descriptor: d_2
}
