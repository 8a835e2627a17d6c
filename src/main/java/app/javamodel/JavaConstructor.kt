/*
 * A constructor model with an ordered list of value parameters and its own type parameters.
 */
package app.javamodel

interface JavaConstructor : JavaMember, JavaTypeParameterOwner {
    val valueParameters: List<JavaValueParameter>
}
