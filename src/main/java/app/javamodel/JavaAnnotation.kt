/*
 * Describes one annotation use: its arguments, class identifier, an IDE-external flag and its
 * resolved class, which may be null.
 */
package app.javamodel

import kotlin.reflect.jvm.internal.impl.name.a_2

interface JavaAnnotation : JavaElement {
    val arguments: Collection<JavaAnnotationArgument>
    val classId: a_2?
    val isIdeExternal: Boolean
    val resolvedClass: JavaClass?
}
