/*
 * A type parameter, exposing its upper bounds as classifier types.
 */
package app.javamodel

interface JavaTypeParameter : JavaTypeOwner {
    val upperBounds: Collection<JavaClassifierType>
}
