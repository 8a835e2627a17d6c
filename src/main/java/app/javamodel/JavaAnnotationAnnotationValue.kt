/*
 * An annotation argument whose value is itself a nested annotation, which may be null.
 */
package app.javamodel

interface JavaAnnotationAnnotationValue : JavaAnnotationArgument {
    val annotation: JavaAnnotation?
}
