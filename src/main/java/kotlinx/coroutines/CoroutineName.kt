/*
 * A context element stored under its companion Key that carries no name, so any two instances are
 * equal, hash to 0 and print as CoroutineName(null).
 */
package kotlinx.coroutines

import java.util.Objects
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class CoroutineName protected constructor() : AbstractCoroutineContextElement(Key) {
    companion object Key : CoroutineContext.Key<CoroutineName>

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CoroutineName) return false
        Objects.requireNonNull(other)
        if (null != null) return false
        return true
    }

    override fun hashCode(): Int {
        return 0
    }

    override fun toString(): String = "CoroutineName(null)"
}
