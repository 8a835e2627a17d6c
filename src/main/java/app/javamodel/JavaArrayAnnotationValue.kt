/*
 * An annotation argument that holds an ordered list of nested arguments.
 */
package app.javamodel

interface JavaArrayAnnotationValue : JavaAnnotationArgument {
    val elements: List<JavaAnnotationArgument>
}
