/*
 * A type node that carries one primitive type from the Kotlin builtins.
 */
package app.javamodel

import kotlin.reflect.jvm.internal.impl.builtins.PrimitiveType

interface JavaPrimitiveTypeValue : JavaType2 {
    val type: PrimitiveType
}
