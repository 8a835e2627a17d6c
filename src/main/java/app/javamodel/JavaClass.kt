/*
 * Models a Java class: its qualified name, supertypes, nesting, kind flags, constructors, methods,
 * fields and origin kind. Through the interfaces it extends, it also acts as a type owner, a
 * modifier owner and a type-parameter owner.
 */
package app.javamodel

import kotlin.reflect.jvm.internal.impl.load.java.structure.LightClassOriginKind
import kotlin.reflect.jvm.internal.impl.name.b_2
import kotlin.reflect.jvm.internal.impl.name.f_2

interface JavaClass : JavaTypeOwner, JavaModifierOwner, JavaTypeParameterOwner {
    val fqName: b_2?
    val supertypes: Collection<JavaClassifierType?>
    /**
     * Nested classes are given by name only, and this collection and the member collections may
     * hold null entries, so callers must skip them.
     */
    val innerClassNames: Collection<f_2?>
    val outerClass: JavaClass?
    val isAnnotationType: Boolean
    val isInterface: Boolean
    val isEnumClass: Boolean
    val isStaticClass: Boolean
    val constructors: Collection<JavaConstructor?>
    val methods: Collection<JavaMethod?>
    val fields: Collection<JavaField?>
    val classKind: LightClassOriginKind?
}
