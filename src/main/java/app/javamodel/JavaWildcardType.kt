/*
 * A wildcard type with an optional bound; isExtends tells an upper bound from a lower bound.
 */
package app.javamodel

interface JavaWildcardType : JavaType2 {
    val bound: JavaType2?
    val isExtends: Boolean
}
