/*
 * An annotated method or constructor parameter with an optional name, a vararg flag and a type.
 */
package app.javamodel

import kotlin.reflect.jvm.internal.impl.name.f_2

interface JavaValueParameter : JavaAnnotationOwner {
    val name: f_2?
    val isVararg: Boolean
    val type: JavaType2
}
