/*
 * Extends b0_2 with a source JavaElement that every implementer must supply.
 */
package descriptors

import app.javamodel.JavaElement
import kotlin.reflect.jvm.internal.impl.descriptors.b0_2

interface DescriptorHolder : b0_2 {
    val source: JavaElement
}
