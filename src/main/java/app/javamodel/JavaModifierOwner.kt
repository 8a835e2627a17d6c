/*
 * A modifier contract: abstract, final and static flags plus a nullable visibility value.
 */
package app.javamodel

import kotlin.reflect.jvm.internal.impl.descriptors.l0_2

interface JavaModifierOwner : JavaElement {
    val isAbstract: Boolean
    val isFinal: Boolean
    val isStatic: Boolean
    val visibility: l0_2?
}
