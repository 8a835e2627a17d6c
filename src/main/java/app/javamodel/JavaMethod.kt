/*
 * A method model: ordered parameters, a nullable return type, a varargs flag and type parameters.
 */
package app.javamodel

interface JavaMethod : JavaMember, JavaTypeParameterOwner {
    val valueParameters: List<JavaValueParameter>
    val returnType: JavaType2?
    val isVarargs: Boolean
}
