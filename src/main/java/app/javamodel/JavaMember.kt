/*
 * A member declared inside a class, so it always has a non-null containing class.
 */
package app.javamodel

interface JavaMember : JavaAnnotationOwner, JavaModifierOwner, JavaNamed {
    val containingClass: JavaClass
}
