/*
 * Gives an element a non-null name, unlike JavaValueParameter, whose name may be null.
 */
package app.javamodel

import kotlin.reflect.jvm.internal.impl.name.f_2

interface JavaNamed : JavaElement {
    val name: f_2
}
