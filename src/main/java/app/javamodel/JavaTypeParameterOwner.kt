/*
 * Any declaration with type parameters exposes them here, in declared order.
 */
package app.javamodel

interface JavaTypeParameterOwner : JavaElement {
    val typeParameters: List<JavaTypeParameter>
}
