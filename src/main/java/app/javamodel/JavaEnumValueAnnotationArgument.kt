/*
 * An annotation argument that names an enum entry; both the entry name and the class identifier
 * may be null.
 */
package app.javamodel

import kotlin.reflect.jvm.internal.impl.name.a_2
import kotlin.reflect.jvm.internal.impl.name.f_2

interface JavaEnumValueAnnotationArgument : JavaAnnotationArgument {
    val entryName: f_2?
    val classId: a_2?
}
