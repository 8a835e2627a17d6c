/*
 * An element that carries annotations: it lists them, finds one by qualified name and reports
 * whether it is deprecated.
 */
package app.javamodel

import kotlin.reflect.jvm.internal.impl.name.b_2

interface JavaAnnotationOwner : JavaElement {
    fun findAnnotation(fqName: b_2): JavaAnnotation?
    val annotations: Collection<JavaAnnotation>
    val isDeprecated: Boolean
}
