/*
 * An annotation argument whose value is a type, exposed as valueType.
 */
package app.javamodel

interface JavaTypedValue : JavaAnnotationArgument {
    val valueType: JavaType2
}
