/*
 * A type node that wraps one nullable inner type, exposed as value.
 */
package app.javamodel

interface JavaWrappedValue : JavaType2 {
    val value: JavaType2?
}
